/*
 * Extends the splash flow with an 80 dp white bar at the bottom of the AdView that holds the ad's
 * logo, title and description. The base constructor calls addImage, which places the bar and puts
 * the image above it. loadExtras fetches the logo along with the image, and showExtras fills the
 * bar once the image is shown. destroy releases the base view and then recycles the logo.
 */
package com.fenvezo.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RequestBuilder;

/**
 * Custom splash (自定义开屏): the native ad's image above a bar with its logo, title and
 * description, inside the AdView, with a "跳过" (skip) countdown. It is dismissed when the
 * countdown ends, the skip button is pressed or AdView.closeSplashAd is called.
 */
public class NativeSplashView extends SplashAdView {

    private RelativeLayout infoBar;
    private Bitmap logoBitmap;

    public NativeSplashView(Context context, final AdView adView, String slotId) {
        super(context, adView, slotId);
    }

    @Override
    void addImage(ImageView image) {
        infoBar = new RelativeLayout(context);
        // The bar needs an id so the image's ABOVE rule can refer to it.
        infoBar.setId(View.generateViewId());
        infoBar.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RequestBuilder.dpToPx(context, 80));
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adView.addView(infoBar, barParams);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The image fills the height left above the bar.
        imageParams.addRule(RelativeLayout.ABOVE, infoBar.getId());
        adView.addView(image, imageParams);
    }

    @Override
    void loadExtras() {
        // With no logo URL nothing is downloaded, logoBitmap stays null and the logo view later
        // shows nothing.
        logoBitmap = AdUtil.isNotEmpty(nativeAds.getLogoUrl()) ? AdUtil.downloadBitmap(nativeAds.getLogoUrl()) : null;
    }

    @Override
    String imageError() {
        return "download custom splash image error";
    }

    @Override
    void showExtras() {
        int margin = RequestBuilder.dpToPx(context, 12);
        int logoSize = RequestBuilder.dpToPx(context, 56);
        ImageView logoView = new ImageView(context);
        logoView.setId(View.generateViewId());
        // A null logo leaves an empty 56 dp square, so the text keeps its place.
        logoView.setImageBitmap(logoBitmap);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(logoSize, logoSize);
        logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        logoParams.leftMargin = margin;
        infoBar.addView(logoView, logoParams);

        TextView titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText(nativeAds.getTitle());
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(16);
        titleView.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Title and description start to the right of the logo; the description sits under the
        // title and wraps to at most two lines.
        titleParams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
        titleParams.leftMargin = margin;
        titleParams.topMargin = margin;
        infoBar.addView(titleView, titleParams);

        TextView descView = new TextView(context);
        descView.setText(nativeAds.getDesc1());
        descView.setTextColor(Color.GRAY);
        descView.setTextSize(13);
        descView.setMaxLines(2);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.RIGHT_OF, logoView.getId());
        descParams.addRule(RelativeLayout.BELOW, titleView.getId());
        descParams.leftMargin = margin;
        infoBar.addView(descView, descParams);
    }

    public void destroy() {
        release();
        // The logo is recycled here, after release has cleared the AdView's views.
        if (logoBitmap != null && !logoBitmap.isRecycled()) {
            logoBitmap.recycle();
        }
    }
}
