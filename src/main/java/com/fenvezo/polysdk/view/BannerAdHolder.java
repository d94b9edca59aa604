/*
 * Builds the banner view for one AdInfo platform, attaches it inside the owning AdView and passes
 * that SDK's callbacks on to the AdView's listener. The constructor chooses the fenvezo,
 * com.baidu.mobads or com.qq.e banner from the platform string and wires its listener. attachView
 * then replaces the AdView's children with that banner. Show callbacks add a close button when
 * AdView.canClose is set. destroy empties the AdView and releases whichever platform view exists,
 * and loadAd loads only the com.qq.e banner; AdView calls loadAd when its window becomes visible.
 */
package com.fenvezo.polysdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.polysdk.model.AdInfo;
import com.fenvezo.sdk.AdSize;
import com.baidu.mobads.AdViewListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;

import org.json.JSONObject;

class BannerAdHolder {
    Context context;
    AdView adView;

    private String platform;
    String slotId;
    AdInfo adInfo;

    private ImageView closeButton;

    com.fenvezo.sdk.AdView fenvezoView;
    BannerView bannerView;
    com.baidu.mobads.AdView baiduView;
    private boolean reported = false;
    /**
     * Checked before each ready event is passed on; while it is true, ready events go through.
     */
    private boolean loaded = true;

    BannerAdHolder(Context context, AdView adView, AdInfo adinfo) {
        // A null or blank slot id reports a failure and leaves every field null, so a later
        // destroy() or loadAd() does nothing.
        if (adinfo.getSlotId() == null || "".equals(adinfo.getSlotId().trim())) {
            // slotid 必须设置
            adView.getListener().onAdFailed("adslotid is null");
            return;
        }
        adInfo = adinfo;
        this.adView = adView;
        slotId = adinfo.getSlotId();
        this.context = context;
        platform = adInfo.getPlatform();
        switch (platform) {
            case "fenvezo":
                // The fenvezo SDK's app id was already registered by AdView before this view is
                // created.
                fenvezoView = new com.fenvezo.sdk.AdView(this.context, AdSize.Banner, slotId);
                fenvezoView.setListener(new com.fenvezo.sdk.AdViewListener() {

                    @Override
                    public void onAdReady() {
                        if (loaded == false) {
                            return;
                        }
                        adView.getListener().onAdReady();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        adView.getListener().onAdFailed(reason);
                    }

                    @Override
                    public void onAdClick(String result) {
                        // The click details are dropped; the app always receives an empty string.
                        adView.getListener().onAdClick("");
                    }

                    @Override
                    public void onAdShow() {
                        adView.getListener().onAdShow();
                        // Runs on every show; addCloseButton does not create a new button while
                        // one is still attached.
                        addCloseButton(adView);
                    }

                    @Override
                    public void onAdDismissed() {
                        adView.getListener().onAdDismissed();
                    }

					@Override
					public void onAdSwitch() {
                        adView.getListener().onAdSwitch();
						
					}

                });
                break;
            case "baidu":
                baiduView = new com.baidu.mobads.AdView(adView.getContext(), slotId);
                baiduView.setListener(new AdViewListener() {

                    @Override
                    public void onAdSwitch() {
                        adView.getListener().onAdSwitch();
                    }

                    @Override
                    public void onAdShow(JSONObject info) {
                        adView.getListener().onAdShow();
                        addCloseButton(adView);
                    }

                    @Override
                    public void onAdReady(com.baidu.mobads.AdView baiduAdView) {
                        if (loaded == false) {
                            return;
                        }
                        adView.getListener().onAdReady();
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        adView.getListener().onAdFailed(reason);
                    }

                    @Override
                    public void onAdClose(JSONObject info) {
                        adView.getListener().onAdDismissed();
                        // Closing a baidu banner also destroys the holder, which empties the
                        // AdView.
                        destroy();
                    }

                    @Override
                    public void onAdClick(JSONObject info) {
                        adView.getListener().onAdClick("");
                    }

                });
                break;
            case "":
                // The empty platform needs an Activity context; any other Context throws
                // ClassCastException out of this constructor.
                bannerView = new BannerView((Activity) this.context, ADSize.BANNER, adInfo.getAppId(),
                        slotId);
                bannerView.setRefresh(30);
                bannerView.setADListener(new BannerADListener() {

                    @Override
                    public void onNoAD(int errorCode) {
                        adView.getListener().onAdFailed("error code= " + errorCode);
                    }

                    @Override
                    public void onADReceiv() {
                        if (loaded == false) {
                            return;
                        }
                        adView.getListener().onAdReady();
                    }

                    // Overlay and leave-application events are not passed on.
                    @Override
                    public void onADOpenOverlay() {

                    }

                    @Override
                    public void onADLeftApplication() {

                    }

                    @Override
                    public void onADExposure() {
                        adView.getListener().onAdShow();
                        addCloseButton(adView);

                    }

                    @Override
                    public void onADClosed() {
                        adView.getListener().onAdDismissed();

                    }

                    @Override
                    public void onADClicked() {
                        adView.getListener().onAdClick("");
                    }

                    @Override
                    public void onADCloseOverlay() {

                    }
                });
                break;
            default:
                break;
        }
        // Chooses the view to attach: bannerView first, then fenvezoView, then baiduView; only the
        // branch taken above sets one of them.
        ViewGroup view = baiduView != null ? baiduView : null;
        view = fenvezoView != null ? fenvezoView : view;
        attachView(bannerView != null ? bannerView : view);
    }

    /**
     * With an unknown platform the view is null; the exception that follows is caught and printed,
     * and the AdView keeps its current children.
     */
    private void attachView(View view) {
        try {
            // MATCH_PARENT makes the platform view fill the whole AdView.
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            adView.removeAllViews();
            adView.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the AdView's children first also detaches the close button, so the next show builds
     * a new one.
     */
    public void destroy() {
        if (adView != null) {
            adView.removeAllViews();
        }
        if (fenvezoView != null) {
            fenvezoView.onDestroyAd();
            fenvezoView = null;
        }
        if (baiduView != null) {
            baiduView.destroy();
            baiduView = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    public void addCloseButton(final AdView adView) {
        // A new button is built only when none exists or the old one is detached, which stops
        // repeated show callbacks from adding duplicates.
        if (closeButton == null || closeButton.getParent() == null) {
            // Checked at show time, so setBannerClose also affects banners that were built
            // earlier.
            if (AdView.canClose == false) {
                return;
            }
            Bitmap bm = PolyAdUtils.loadBitmap("icon_cancel.png");

            closeButton = new ImageView(adView.getContext());
            closeButton.setClickable(true);
            closeButton.setFocusable(false);
            closeButton.setImageBitmap(bm);
            // A 15 dp square based on display density; for example, density 3.0 gives 45 px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int) (PolyAdUtils.getScreenMetrics(context).density * 15),
                    (int) (PolyAdUtils.getScreenMetrics(context).density * 15));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Added on top of the platform view and anchored to the top-right corner.
            adView.addView(closeButton, lp);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Removes the whole AdView from its parent but does not destroy the holder
                        // or the platform view.
                        if (adView != null && adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                    adView.getListener().onAdDismissed();
                }
            });
            AdLog.debug("banner close btn initialized");
        }
    }

    /**
     * The fenvezo and baidu views get no load call here.
     */
    void loadAd() {
        if (bannerView != null) {
            bannerView.loadAD();
        }

    }

}
