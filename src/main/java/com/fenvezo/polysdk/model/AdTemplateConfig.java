package com.fenvezo.polysdk.model;

import com.fenvezo.polysdk.view.AdConfig;

/**
 * 信息流广告模板配置: the template a native ad is asked for (AdConfig.SMALL_IMG 101, THREE_IMG 102,
 * BIG_IMG 103, BANNER_IMG 104), its background colour and image count, and the size the loader asks
 * the platform for. No caller sets a size, so it stays at the loader's own default of 620x310.
 */
public class AdTemplateConfig {

	private int templateId = AdConfig.BIG_IMG;
	private int backColor;
	private int imgCount;
	private int width = 620;
	private int height = 310;

	public AdTemplateConfig() {
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
