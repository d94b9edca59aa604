/*
 * Creates the NativeAds for the slot and wires an image loader to it in the constructor. The
 * loaded image is kept in bitmap. Show builds the floating layout from it and adds it to the
 * window's decor view, or, before the image exists, sets showPending so the loader's callback
 * shows it. A non-null floatLayout means the ad is on screen, so a second show does nothing and
 * close acts once.
 */
package com.fenvezo.sdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.NativeAds;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RequestBuilder;

/**
 * Float ad (悬浮): a small ad image with a close button at the right edge of the Activity. The ad
 * is loaded when the AdView is created; show() before it is ready shows it once it arrives.
 */
public class FloatAdController {

    private static final int WIDTH_DP = 90;

    Activity activity;
    AdView adView;
    private NativeAds nativeAds;
    private Bitmap bitmap;
    private RelativeLayout floatLayout;
    /**
     * Cleared by a real show or by close, so closing before the image arrives cancels the waiting
     * show.
     */
    private boolean showPending = false;

    public FloatAdController(Activity activity, final AdView adView, String slotId) {
        this.activity = activity;
        this.adView = adView;
        nativeAds = new NativeAds(activity, slotId);
        new AdImageLoader(nativeAds, adView, "download float image error") {
            @Override
            void onImage(Bitmap image) {
                bitmap = image;
                adView.getListener().onAdReady();
                if (showPending) {
                    show();
                }
            }
        };
    }

    public void show() {
        if (floatLayout != null) {
            return;
        }
        if (bitmap == null) {
            showPending = true;
            return;
        }
        showPending = false;
        int width = RequestBuilder.dpToPx(activity, WIDTH_DP);
        // Width is 90 dp and height keeps the aspect ratio: at 3 pixels per dp, a 300x200 image is
        // 270 by 270 * 200 / 300 = 180 pixels.
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        floatLayout = new RelativeLayout(activity);

        ImageView image = new ImageView(activity);
        // The close button is aligned to this ID, so the ID is set before the button's rules are
        // built.
        image.setId(View.generateViewId());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtil.clickAd(activity, nativeAds, adView, v);
            }
        });
        floatLayout.addView(image, new RelativeLayout.LayoutParams(width, height));

        ImageView closeButton = new ImageView(activity);
        closeButton.setImageBitmap(AdUtil.loadResourceBitmap("icon_cancel.png"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        int size = RequestBuilder.dpToPx(activity, 18);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_RIGHT, image.getId());
        floatLayout.addView(closeButton, closeParams);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The decor view spans the whole window, so the ad hugs its right edge, vertically
        // centred.
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(floatLayout, lp);
        adView.getListener().onAdShow();
        nativeAds.setAdImpression(image);
    }

    public void close() {
        showPending = false;
        if (floatLayout == null) {
            return;
        }
        if (floatLayout.getParent() != null) {
            ((ViewGroup) floatLayout.getParent()).removeView(floatLayout);
        }
        floatLayout = null;
        // Fires only when a shown layout is removed; cancelling a waiting show reports nothing.
        adView.getListener().onAdDismissed();
    }
}
