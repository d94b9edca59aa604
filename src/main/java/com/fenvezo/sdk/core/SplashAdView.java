/*
 * Shows one native ad image as a splash inside the AdView. The constructor adds the image view and
 * starts the image load. When the image arrives, show sets it, lets subclasses add their parts,
 * adds the ad icon and skip button, reports onAdReady, onAdShow and the impression, and starts a
 * five-second countdown on the AdView's handler. Once the splash has ended, dismissed blocks a
 * late image, further clicks and repeated dismissal reports.
 */
package com.fenvezo.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.NativeAds;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RequestBuilder;

/**
 * Splash ad: one full-size image inside the AdView with a "跳过" (skip) countdown. It is dismissed
 * when the countdown ends, the skip button is pressed or AdView.closeSplashAd is called.
 */
public class SplashAdView {

    private static final int COUNTDOWN_SECONDS = 5;

    Context context;
    AdView adView;
    NativeAds nativeAds;
    private ImageView splashImage;
    private TextView skipView;
    private Bitmap bitmap;
    /**
     * Counts down from 5; the task shows the value before it decrements.
     */
    private int remainingSeconds = COUNTDOWN_SECONDS;
    private boolean dismissed = false;

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The text reads 跳过 5 down to 跳过 1, one second apart, and the next run dismisses the
            // splash about five seconds after it appears.
            if (remainingSeconds <= 0) {
                dismiss();
                return;
            }
            skipView.setText("跳过 " + remainingSeconds);
            remainingSeconds--;
            adView.mHandler.postDelayed(this, 1000);
        }
    };

    public SplashAdView(Context context, final AdView adView, String slotId) {
        this.context = context;
        this.adView = adView;
        splashImage = new ImageView(context);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the image arrives, or after the splash has ended, are ignored.
                if (bitmap == null || dismissed) {
                    return;
                }
                AdUtil.clickAd(adView.getMyContext(), nativeAds, adView, v);
            }
        });
        // This is called from the constructor, so an override runs before the subclass's own field
        // initializers and constructor body.
        addImage(splashImage);

        // nativeAds is created after addImage, so addImage overrides must not use it.
        nativeAds = new NativeAds(context, slotId);
        new AdImageLoader(nativeAds, adView, imageError()) {
            @Override
            void loadExtras() {
                SplashAdView.this.loadExtras();
            }

            @Override
            void onImage(Bitmap image) {
                show(image);
            }
        };
    }

    /** Puts the ad's image into the AdView: here the whole of it. */
    void addImage(ImageView image) {
        adView.addView(image, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /** On the download thread, after the image: what else the splash shows is fetched here. */
    void loadExtras() {
    }

    /** When the image is shown: what else the splash shows is added here. */
    void showExtras() {
    }

    String imageError() {
        return "download splash image error";
    }

    private void show(Bitmap bmp) {
        // An image that arrives after dismiss or release is dropped, and no ready or show event is
        // sent.
        if (dismissed) {
            return;
        }
        bitmap = bmp;
        splashImage.setImageBitmap(bmp);
        // Subclass views are added before the icon and skip button, so those two draw on top of
        // them.
        showExtras();

        Bitmap icon = AdUtil.loadResourceBitmap("adicon.png");
        ImageView adIconView = new ImageView(context);
        adIconView.setImageBitmap(icon);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                RequestBuilder.dpToPx(context, (float) (icon.getWidth() / 1.5)),
                RequestBuilder.dpToPx(context, (float) (icon.getHeight() / 1.5)));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adView.addView(adIconView, iconParams);

        skipView = new TextView(context);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x80000000);
        skipView.setGravity(Gravity.CENTER);
        int padding = RequestBuilder.dpToPx(context, 8);
        // Vertical padding is half the side padding: 8 dp at the sides, 4 dp at the top and
        // bottom.
        skipView.setPadding(padding, padding / 2, padding, padding / 2);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipParams.topMargin = padding;
        skipParams.rightMargin = padding;
        adView.addView(skipView, skipParams);

        adView.getListener().onAdReady();
        adView.getListener().onAdShow();
        nativeAds.setAdImpression(splashImage);
        // The first run is immediate, so 5 is shown before any delay.
        adView.mHandler.post(countdownTask);
    }

    /**
     * Reports onAdDismissed once; the host then leaves the splash screen.
     */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // Stopping the countdown here keeps it from running on after a skip tap or an outside
        // close.
        adView.mHandler.removeCallbacks(countdownTask);
        adView.getListener().onAdDismissed();
    }

    public void release() {
        // Marks the splash as ended without reporting onAdDismissed, so a later countdown run, tap
        // or image does nothing.
        dismissed = true;
        adView.mHandler.removeCallbacks(countdownTask);
        nativeAds.onDestroyAd();
        // Clears all of the AdView's children, the subclass's bar among them.
        adView.removeAllViews();
        // The shown image is recycled only after its view has been detached.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
