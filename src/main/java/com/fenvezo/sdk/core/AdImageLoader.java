package com.fenvezo.sdk.core;

import android.graphics.Bitmap;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.NativeAds;
import com.fenvezo.sdk.NativeAdsListener;
import com.fenvezo.sdk.util.AdUtil;

import org.json.JSONObject;

/**
 * The native ad behind an AdView's splash, interstitial and float views: once the ad is ready its
 * image (its logo when it has none) is fetched off the main thread and handed to the view on the
 * AdView's handler. A failed ad or download goes to the AdView's listener.
 */
abstract class AdImageLoader implements NativeAdsListener {

    private final NativeAds nativeAds;
    private final AdView adView;
    private final String error;

    AdImageLoader(NativeAds nativeAds, AdView adView, String error) {
        this.nativeAds = nativeAds;
        this.adView = adView;
        this.error = error;
        nativeAds.setListener(this);
    }

    /** On the download thread, after the image: what else the view shows is fetched here. */
    void loadExtras() {
    }

    /** On the main thread, with the downloaded image. */
    abstract void onImage(Bitmap image);

    @Override
    public void onAdReady(JSONObject response) {
        String url = nativeAds.getImgUrl();
        final String imageUrl = AdUtil.isNotEmpty(url.trim()) ? url : nativeAds.getLogoUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = AdUtil.downloadBitmap(imageUrl);
                loadExtras();
                adView.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bmp == null) {
                            adView.getListener().onAdFailed(error);
                        } else {
                            onImage(bmp);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onAdFailed(String reason) {
        adView.getListener().onAdFailed(reason);
    }
}
