/*
 * Public entry point for native feed ads. The constructor starts the SDKs and resolves an AdInfo
 * for the slot, and setNativeAdType stores the template settings. setListener then builds a
 * NativeAdLoader from the ad count, the AdInfo, the template and this object. Scroll and touch
 * events are forwarded to that loader, and onDestroy releases it.
 */
package com.fenvezo.polysdk.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.fenvezo.polysdk.listener.NativeAdsListener;
import com.fenvezo.polysdk.model.AdInfo;
import com.fenvezo.polysdk.model.AdTemplateConfig;

public final class NativeAd {

	Context context;
	NativeAdsListener listener;
	/**
	 * Never changed in this class, so every loader is asked for a count of 1.
	 */
	private int adCount = 1;
	private String slotId = "";

	private NativeAdLoader adHolder;

	private AdTemplateConfig templateConfig;

	private AdInfo adInfo;

	public NativeAd(Context context, String slotId) {
		String appId = PolyHelper.getAppId(context);
		if (PolyAdUtils.isNotBlank(appId)) {
			PolyHelper.initSdk(context, appId);
			com.fenvezo.sdk.AdView.preLoad(context);
			com.fenvezo.sdk.AdView.setAppId(context, appId);
		}
		this.context = context;
		this.slotId = slotId;
		
		// Same fallback as AdView: an AdInfo with the default app id and an empty platform when
		// nothing is configured.
		adInfo=PolyAdUtils.pickAdConfig(context,this.slotId, 4);
		if(adInfo==null){
			adInfo = new AdInfo(PolyHelper.getAppId(context), slotId, 1, 0, "");
		}
		
		
		
		if (adInfo.getPlatform().equals("fenvezo")) {
			if (!adInfo.getAppId().equals(PolyHelper.getAppId(context))) {
				com.fenvezo.sdk.AdView.preLoad(context);
				com.fenvezo.sdk.AdView.setAppId(context, adInfo.getAppId());
			}
		} else if (adInfo.getPlatform().equals("baidu")) {
			com.baidu.mobads.AdView.setAppSid(context, adInfo.getAppId());
		}
	}

	/**
	 * Returns null until setListener has been called.
	 */
	NativeAdsListener getListener() {
		return listener;
	}

	void createHolder() {
		adHolder = new NativeAdLoader(context, this, adCount, adInfo,templateConfig);
	}

	public void onDestroy() {
		if (adHolder != null) {
			adHolder.destroy();
		}
	}

	/**
	 * Does nothing until setListener has built the loader.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adHolder != null) {
			adHolder.dispatchScroll(view, scrollState);
		}
	}

	public void onTouch(MotionEvent event) {
		if (adHolder != null) {
			adHolder.dispatchTouch(event);
		}
	}

	/**
	 * Call setNativeAdType before this: the template settings are taken when the loader is built
	 * here, and each call builds a new loader.
	 */
	public void setListener(NativeAdsListener listener) {
		this.listener = listener;
		createHolder();
	}

	public void setNativeAdType(int templateId, int backColor, int imgCount) {
		templateConfig=new AdTemplateConfig();
		templateConfig.setImgCount(imgCount);
		templateConfig.setBackColor(backColor);
		templateConfig.setTemplateId(templateId);
	}

}
