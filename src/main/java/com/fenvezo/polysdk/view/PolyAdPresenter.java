package com.fenvezo.polysdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenvezo.polysdk.model.AdInfo;
import com.fenvezo.sdk.AdSize;
import com.fenvezo.sdk.AdViewListener;
import com.android.oad.AdDetailView;
import com.android.oad.AdMarker;
import com.android.oad.DeepLinkListener;
import com.android.oad.OadInterface;
import com.android.oad.OadLoader;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

class PolyAdPresenter {

    private Context context;
    private AdView polyAdView;
    private AdInfo adConfig;
    private ViewGroup container;
    private String vendor; //当前广告渠道
    private com.fenvezo.sdk.AdView adView;
    private String adId;
    private OadInterface oadView;
    private String fastPkgName = "";
    private Handler handler;
    private WindowManager windowManager;
    private BroadcastReceiver homeKeyReceiver;
    private LinearLayout overlayLayout;
    private int adWidth = 0;
    private int adHeight = 0;
    private boolean receiverUnregistered = false;
    private boolean adShowing = false;

    PolyAdPresenter(Context context, AdView polyAdView, AdInfo adConfig, ViewGroup container, int adWidth, int adHeight, String fastPkgName) {
        this.context = context;
        this.polyAdView = polyAdView;
        this.adConfig = adConfig;
        this.fastPkgName = fastPkgName;
        this.vendor = adConfig.getPlatform();
        this.adId = adConfig.getSlotId();
        this.container = container;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        handler = new Handler(Looper.getMainLooper());
        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        initVendorAd();
    }

    private void initVendorAd() {
        // 先按渠道名的 hashCode 匹配，再比较字符串本身
        int vendorType;
        switch (vendor.hashCode()) {
            case 93498907:
                vendorType = vendor.equals("baidu") ? 0 : -1;
                break;
            case -967157197:
                vendorType = vendor.equals("fenvezo") ? 1 : -1;
                break;
            case 102199:
                vendorType = vendor.equals("") ? 2 : -1;
                break;
            case 109778:
                vendorType = vendor.equals("") ? 3 : -1;
                break;
            default:
                vendorType = -1;
                break;
        }
        switch (vendorType) {
            case 0:
                SplashAdListener baiduSplashListener = new SplashAdListener() {

                    @Override
                    public void onAdDismissed() {
                        polyAdView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        polyAdView.getListener().onAdFailed(reason);
                    }

                    @Override
                    public void onAdPresent() {
                        polyAdView.getListener().onAdShow();
                    }

                    @Override
                    public void onAdClick() {
                        polyAdView.getListener().onAdClick("");
                    }
                };
                new SplashAd(context, container, baiduSplashListener, adId, true);
                break;
            case 1:
                if (!PolyAdUtils.isNotBlank(fastPkgName)) {
                    adView = new com.fenvezo.sdk.AdView(context, AdSize.SplashAd, adId);
                } else {
                    adView = new com.fenvezo.sdk.AdView(context, AdSize.SplashAd, adId);
                }
                if (adWidth > 0 && adHeight > 0) {
                    com.fenvezo.sdk.AdView.setAdSize(adId, adWidth, adHeight);
                }
                adView.setListener(new AdViewListener() {
                    @Override
                    public void onAdReady() {
                        polyAdView.getListener().onAdReady();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        polyAdView.getListener().onAdFailed(reason);
                    }

                    @Override
                    public void onAdShow() {
                        polyAdView.getListener().onAdShow();
                    }

                    @Override
                    public void onAdClick(String result) {
                        polyAdView.getListener().onAdClick("");
                    }

                    @Override
                    public void onAdDismissed() {
                        polyAdView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onAdSwitch() {
                        polyAdView.getListener().onAdSwitch();
                    }
                });
                container.addView(adView);
                break;
            case 2:
                SplashADListener gdtSplashListener = new SplashADListener() {

                    @Override
                    public void onADPresent() {
                        polyAdView.getListener().onAdShow();
                    }

                    @Override
                    public void onADDismissed() {
                        polyAdView.getListener().onAdDismissed();
                    }

                    @Override
                    public void onNoAD(int errorCode) {
                        polyAdView.getListener().onAdFailed("error code= " + errorCode);
                    }

                    @Override
                    public void onADClicked() {
                        polyAdView.getListener().onAdClick("");
                    }
                };
                new SplashAD((Activity) context, container, adConfig.getAppId(), adId, gdtSplashListener);
                break;
            case 3:
                AdLog.debug("choose oad!");
                if (!PolyAdUtils.isNotBlank(fastPkgName)) {
                    polyAdView.getListener().onAdFailed("OAD pkgName is null...");
                    polyAdView.getListener().onAdDismissed();
                } else {
                    AdMarker adMarker = new AdMarker() {
                        public void onAdShowing() {
                            polyAdView.getListener().onAdShow();
                            adShowing = true;
                        }

                        public void onDismiss() {
                        }

                        public void onFailed(String reason) {
                            polyAdView.getListener().onAdFailed("OAD failed: " + reason);
                            polyAdView.getListener().onAdDismissed();
                            if (oadView != null) {
                                oadView.setValue(fastPkgName);
                            }
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        }

                        public void onAdClicked(final AdDetailView adView) {
                            polyAdView.getListener().onAdClick("");
                            polyAdView.getListener().onAdDismissed();
                            if (oadView != null) {
                                oadView.setValue(fastPkgName);
                            }
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                            if (adView != null) {
                                adView.setDeepLinkCallback(new DeepLinkListener() {
                                    @Override
                                    public void onDeepLink(String url) {
                                        AdLog.debug("oad onDeepLink(), intent=" + url);
                                        if (overlayLayout != null) {
                                            windowManager.removeView(overlayLayout);
                                            overlayLayout = null;
                                        }
                                        if (homeKeyReceiver != null && !receiverUnregistered) {
                                            context.unregisterReceiver(homeKeyReceiver);
                                            receiverUnregistered = true;
                                        }
                                    }
                                });
                                Context pageContext = adView.getContext();
                                overlayLayout = new LinearLayout(pageContext);
                                overlayLayout.setOrientation(LinearLayout.VERTICAL);
                                TitleBarView titleBarView = new TitleBarView(pageContext);
                                overlayLayout.addView(titleBarView, ViewGroup.LayoutParams.MATCH_PARENT, titleBarView.getTitleBarHeight());
                                titleBarView.setTitleBarCallback(new TitleBarView.TitleBarCallback() {
                                    @Override
                                    public void onRefresh() {
                                        AdLog.debug("oad onRefrushClicked");
                                        adView.reload();
                                    }

                                    @Override
                                    public void onClose() {
                                        AdLog.debug("oad onCloseClicked()");
                                        try {
                                            windowManager.removeView(overlayLayout);
                                            overlayLayout = null;
                                            if (homeKeyReceiver != null && !receiverUnregistered) {
                                                context.unregisterReceiver(homeKeyReceiver);
                                                receiverUnregistered = true;
                                            }
                                        } catch (Exception ex) {
                                            AdLog.error(ex);
                                        }
                                    }

                                    @Override
                                    public void onBack() {
                                        AdLog.debug("oad onBackClicked()");
                                        if (adView.canGoBack()) {
                                            adView.goBack();
                                        } else {
                                            try {
                                                windowManager.removeView(overlayLayout);
                                                overlayLayout = null;
                                                if (homeKeyReceiver != null && !receiverUnregistered) {
                                                    context.unregisterReceiver(homeKeyReceiver);
                                                    receiverUnregistered = true;
                                                }
                                            } catch (Exception ex) {
                                                AdLog.error(ex);
                                            }
                                        }
                                    }
                                });
                                overlayLayout.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                PolyAdUtils.showFullScreenView(windowManager, pageContext, overlayLayout);
                                registerHomeKeyReceiver();
                            }
                        }

                        public void onJumpClicked() {
                            polyAdView.getListener().onAdDismissed();
                            if (oadView != null) {
                                oadView.setValue(fastPkgName);
                            }
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        }

                    };
                    oadView = OadLoader.startApp(fastPkgName, "self", adMarker);
                    if (oadView != null) {
                        View view = oadView.findView(fastPkgName);
                        long duration = oadView.getLongValue(fastPkgName);
                        AdLog.debug("oad durantion: " + duration);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                polyAdView.getListener().onAdDismissed();
                                if (adShowing && oadView != null) {
                                    oadView.setValue(fastPkgName);
                                }
                            }
                        }, duration);
                        container.addView(view);
                    } else {
                        AdLog.error("setAppStart() return null,mFastPkgName: " + fastPkgName);
                        polyAdView.getListener().onAdDismissed();
                    }
                }
                break;
            default:
                polyAdView.getListener().onAdFailed("unknown platform");
        }
    }

    // 注册home键监听广播
    private void registerHomeKeyReceiver() {
        AdLog.error("initHomeKeyReceiver!!!!");
        homeKeyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {//home键触发的广播
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    try {
                        if ("homekey".equals(reason)) { // 短按home键
                            if (overlayLayout != null) {
                                windowManager.removeView(overlayLayout);
                                overlayLayout = null;
                                PolyAdPresenter.this.context.unregisterReceiver(homeKeyReceiver);
                                receiverUnregistered = true;
                            }
                        } else if ("recentapps".equals(reason)) { // 长按home键
                            if (overlayLayout != null) {
                                windowManager.removeView(overlayLayout);
                                overlayLayout = null;
                                PolyAdPresenter.this.context.unregisterReceiver(homeKeyReceiver);
                                receiverUnregistered = true;
                            }
                        }
                    } catch (Exception ex) {
                        AdLog.error(ex);
                    }
                }
            }
        };
        // 实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // 注册广播
        try {
            context.registerReceiver(homeKeyReceiver, intentFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (adView != null) {
            adView.onDestroyAd();
        }
        if (oadView != null) {
            if (windowManager != null && overlayLayout != null) {
                windowManager.removeView(overlayLayout);
            }
            if (homeKeyReceiver != null && !receiverUnregistered) {
                context.unregisterReceiver(homeKeyReceiver);
                receiverUnregistered = true;
                homeKeyReceiver = null;
            }
        }
    }

}
