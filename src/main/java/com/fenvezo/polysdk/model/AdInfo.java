/*
 * Holds one placement's app id, slot id, weight, priority and platform name, read through getters;
 * AdView and NativeAd build one as a fallback when no configuration is picked.
 */
package com.fenvezo.polysdk.model;

/**
 * 
 * 多平台排期类AdInfo
 *
 */
public class AdInfo {

	String appId = "";// 广告平台appid
	String slotId = "";// 广告平台slotid
	float weight = 0;// 投放权重
	int priority = -1;// 优先级
	/**
	 * The platform value picks the SDK branch in AdView, BannerAdHolder and NativeAd: "fenvezo",
	 * "baidu" or empty.
	 */
	String platform = "";

	public AdInfo(String appId, String slotId, float weight, int priority, String platform) {
		super();
		this.appId = appId;
		this.slotId = slotId;
		this.weight = weight;
		this.priority = priority;
		this.platform = platform;
	}

	public String getAppId() {
		return appId;
	}

	public String getSlotId() {
		return slotId;
	}

	public float getWeight() {
		return weight;
	}

	public int getPriority() {
		return priority;
	}

	public String getPlatform() {
		return platform;
	}

}
