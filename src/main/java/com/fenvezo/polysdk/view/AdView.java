/*
 * Public ad view that starts the SDKs, picks a platform configuration for its slot and hands the
 * work to a holder for its ad type. The constructor resolves an AdInfo through
 * PolyAdUtils.pickAdConfig and sets up that platform's SDK. setListener then builds a splash,
 * interstitial or banner holder according to adSize, so setAdContainer and setAdSize must be
 * called before it. A change in window visibility starts a banner load, and onDestroyAd releases
 * the holder that matches adSize. The static fields needsInit and canClose are shared by every
 * instance.
 */
package com.fenvezo.polysdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvezo.polysdk.listener.AdViewListener;
import com.fenvezo.polysdk.model.AdInfo;

public final class AdView extends RelativeLayout {

	private String extra="";
	
	public int adSize = 0;

	 /**
	  * Only onPreload clears this, and only after an init that succeeds; while it stays true,
	  * setAppId also starts the SDKs.
	  */
	 private static boolean needsInit = true;

	private String slotId = "";

	private AdViewListener listener;

	private int height = 0;
	private int width = 0;
	private boolean active = true;
	/**
	 * 当前广告view的窗口可见性 the current window visibility of this ad view
	 */
	int visibility = View.INVISIBLE;

	BannerAdHolder bannerAdHolder;
	InterstitialAdWrapper interstitialHolder;
	private AdInfo adInfo;
	PolyAdPresenter splashHolder;

	Context context;

	/**
	 * 插屏广告显示方式 type of interstitial ad showing style
	 */
	public static final int INTERSTIALAD_SHOW_TYPE1 = 1;
	public static final int INTERSTIALAD_SHOW_TYPE2 = 2;
	public static final int INTERSTIALAD_SHOW_TYPE3 = 3;

	/**
	 * 是否显示广告关闭按钮 参数为true时  会显示关闭按钮
	 * a boolean to set whether showing close btn on ad, true if showing, false shutdown
	 */
	public static boolean canClose = false;

	ViewGroup adContainer;

	public AdView(Context context, int adSize, String slotId) {
		this(context, adSize, slotId, "");
	}

	public AdView(Context context, int adSize, String slotId, String extra) {
		super(context);
		// Init with the stored default app id runs on every construction when that id is
		// non-blank, whatever needsInit holds.
		String appId = PolyHelper.getAppId(context);
		if (PolyAdUtils.isNotBlank(appId)) {
			PolyHelper.initSdk(context, appId);
			com.fenvezo.sdk.AdView.preLoad(context);
			com.fenvezo.sdk.AdView.setAppId(context, appId);
		}
		this.context = context;
		this.adSize = adSize;
		this.slotId = slotId;
		this.extra=extra;
		// With nothing configured for this slot and type, the fallback uses the default app id,
		// weight 1, priority 0 and an empty platform.
		adInfo = PolyAdUtils.pickAdConfig(context, this.slotId, adSize);
		if (adInfo == null) {
			adInfo = new AdInfo(PolyHelper.getAppId(context), this.slotId, 1, 0, "");
		}
		// A fenvezo entry with its own app id registers the fenvezo SDK again under that id,
		// replacing the default set above.
		if (adInfo.getPlatform().equals("fenvezo")) {
			if (!adInfo.getAppId().equals(PolyHelper.getAppId(context))) {
				com.fenvezo.sdk.AdView.preLoad(context);
				com.fenvezo.sdk.AdView.setAppId(context, adInfo.getAppId());
				
			}
		} else if (adInfo.getPlatform().equals("baidu")) {
			com.baidu.mobads.AdView.setAppSid(context, adInfo.getAppId());
		} else if (adInfo.getPlatform().equals("")) {
			// Empty platform: the result of the init call is only logged, and then device info is
			// reported.
			AdLog.error("oad sdk init!!  isSuccess: " + com.android.oad.c.a(context, null, adInfo.getAppId()));
			PolyAdUtils.reportDeviceInfo(context);
		}

	}

	/**
	 * Starts the SDKs with the default app id before any AdView exists and clears needsInit, so
	 * later setAppId calls only save the id.
	 */
	public static void onPreload(Context context) {
		String appId = PolyHelper.getAppId(context);
		if (PolyAdUtils.isNotBlank(appId)) {
			PolyHelper.initSdk(context, appId);
            needsInit = false;
			com.fenvezo.sdk.AdView.preLoad(context);
			com.fenvezo.sdk.AdView.setAppId(context, appId);
			
		}
	}

	/**
	 * The id is always saved; SDK init follows only until onPreload has succeeded.
	 */
	public static void setAppId(Context context, String appId) {
		PolyHelper.saveDefaultAppId(context, appId);
        if (needsInit) {
			PolyHelper.initSdk(context, appId);
			com.fenvezo.sdk.AdView.preLoad(context);
			com.fenvezo.sdk.AdView.setAppId(context, appId);
		}
	}

	/**
	 * Global setting: BannerAdHolder reads this static field each time a banner is shown, so it
	 * affects every AdView.
	 */
	public static void setBannerClose(boolean canClose) {
		AdView.canClose = canClose;
	}

	public static void setLogSwitch(boolean log) {
		com.fenvezo.sdk.AdView.setLogSwitch(log);
	}

	/**
	 * When no listener is set, each call returns a new no-op listener, so holders can fire
	 * callbacks without checking for null.
	 */
	AdViewListener getListener() {
		if (listener == null) {
			// 未设置监听时返回空实现
			return new AdViewListener() {

				@Override
				public void onAdReady() {
				}

				@Override
				public void onAdFailed(String reason) {
				}

				@Override
				public void onAdClick(String result) {
				}

				@Override
				public void onAdShow() {
				}

				@Override
				public void onAdDismissed() {
				}

				@Override
				public void onAdSwitch() {
				}

				@Override
				public void onAdShowFailed() {
					
				}
			};
		}
		return listener;
	}

	/**
	 * Returns the last window visibility recorded by onWindowVisibilityChanged, which is INVISIBLE
	 * before the first change, rather than the view's own visibility flag.
	 */
	@Override
	public int getVisibility() {
		return visibility;
	}

	/**
	 * Releases only the holder that matches adSize, then removes the children if the view has a
	 * parent; each holder is set to null, so repeated calls do nothing further.
	 */
	public void onDestroyAd() {
		switch (adSize) {
		case AdConfig.AD_TYPE_NATIVEBANNER:
		case AdConfig.AD_TYPE_BANNER:
			if (bannerAdHolder != null) {
				bannerAdHolder.destroy();
				bannerAdHolder = null;
			}
			break;
		case AdConfig.AD_TYPE_SPLASH:
		case AdConfig.AD_TYPE_FASTSPLASH:
			if (splashHolder != null) {
				splashHolder.destroy();
				splashHolder = null;
			}
			break;
		case AdConfig.AD_TYPE_NATIVEINTERSTIAL:
		case AdConfig.AD_TYPE_INTERSTITIAL:
			if (interstitialHolder != null) {
				interstitialHolder.destroy();
				interstitialHolder = null;
			}
			break;
		default:
			break;
		}
		try {
			ViewGroup parent = (ViewGroup) this.getParent();
			if (parent != null) {
				this.removeAllViews();
			}
			interstitialHolder = null;
		} catch (Exception e) {
			AdLog.error(e);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	@Override
	protected void onWindowVisibilityChanged(int windowVisibility) {
		// Stored before the holder check, so getVisibility reflects it even when no banner holder
		// exists.
		visibility = windowVisibility;
		super.onWindowVisibilityChanged(visibility);
		switch (adSize) {
		case AdConfig.AD_TYPE_NATIVEBANNER:
		case AdConfig.AD_TYPE_BANNER:
			if (bannerAdHolder == null) {
				return;
			}
			if (visibility == View.VISIBLE) {
				AdLog.debug("gdt banner loadAd()!!");
				// Each change to VISIBLE asks for a load; BannerAdHolder.loadAd acts only on the
				// com.qq.e banner.
				bannerAdHolder.loadAd();
			}
			break;
		case AdConfig.AD_TYPE_SPLASH:
		case AdConfig.AD_TYPE_FASTSPLASH:
		case AdConfig.AD_TYPE_INTERSTITIAL:
		default:
			break;
		}
	}

	public void setAdContainer(ViewGroup container) {
		adContainer = container;
	}

	/**
	 * Must be called before setListener: width and height go into the splash and interstitial
	 * holders only when those holders are built.
	 */
	public void setAdSize(int w, int h) {
		height = h;
		width = w;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		AdLog.debug("AdView.setLayoutParams", params.width, params.height,getWidth(),getHeight());

		// Screen metrics are only logged; the params are passed on unchanged.
		int screen_width = PolyAdUtils.getScreenMetrics(context).widthPixels;
		int screen_height = PolyAdUtils.getScreenMetrics(context).heightPixels;
		AdLog.debug("screen width=   " + screen_width);
		switch (adSize) {
		case AdConfig.AD_TYPE_BANNER:
			AdLog.debug("set banner width=   " + screen_width + "   height=   0");
			break;
		case AdConfig.AD_TYPE_SPLASH:
			break;
		case AdConfig.AD_TYPE_INTERSTITIAL: {
			break;
		}
		default:
			break;
		}
		super.setLayoutParams(params);
	}

	/**
	 * Builds the holder for adSize; each call creates a new holder and replaces the reference to
	 * the previous one.
	 */
	public void setListener(AdViewListener listener) {
		this.listener = listener;

		switch (adSize) {
		case AdConfig.AD_TYPE_SPLASH:
		case AdConfig.AD_TYPE_FASTSPLASH:
			// A splash ad needs a container; without one, the listener gets onAdFailed and no
			// holder is built.
			if (adContainer == null) {
				AdLog.error("please invoke setAdContainer() before start Splash ad");
				getListener().onAdFailed("please invoke setAdContainer() before start Splash ad");
				return;
			}
			splashHolder = new PolyAdPresenter(context, this, adInfo, adContainer, width, height,extra);
			break;
		default:
			break;
		}
		// This second switch runs for every type; the splash types fall through to default here.
		switch (adSize) {
		case AdConfig.AD_TYPE_NATIVEINTERSTIAL:
		case AdConfig.AD_TYPE_INTERSTITIAL:
			interstitialHolder = new InterstitialAdWrapper(context, this, adInfo, width, height, adSize);
			break;
		case AdConfig.AD_TYPE_NATIVEBANNER:
		case AdConfig.AD_TYPE_BANNER:
			// The banner holder creates its platform view and attaches it inside this AdView
			// straight away.
			bannerAdHolder = new BannerAdHolder(context, this, adInfo);
		default:
			break;
		}
	}

	/**
	 * Works only after setListener with an interstitial adSize; otherwise it just logs an error.
	 */
	public void showInterstialAd() {
		if (interstitialHolder != null) {
			interstitialHolder.showAd();
		} else {
			AdLog.error("other type can't show()");
		}
	}

	public void showInterstialAdByPopup() {
		if (interstitialHolder != null) {
			interstitialHolder.showAsPopup();
		} else {
			AdLog.error("other type can't show()");
		}
	}
}
