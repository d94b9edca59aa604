/*
 * Adds native card layouts to the interstitial: the three picture-only modes go to the superclass
 * as its types 1 to 3, and the detailed and banner modes build a white card from the ad's image,
 * logo, title, description and an action button. The logo is fetched in loadExtras, so building
 * the card only reads logoBitmap. Each show method fixes one mode and passes it to the inherited
 * show; dismiss, close and release forward to closeAd, removeAd and destroy.
 */
package com.fenvezo.sdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.NativeAds;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RequestBuilder;

/**
 * Native interstitial (原生插屏): a native ad laid out over the Activity in one of the
 * AdView.NATIVEINTERSTIALAD_TYPE_* modes, in the interstitial's overlay. The ad is loaded when the
 * AdView is created; a show asked for before it is ready happens once it arrives.
 */
public class AdInterstitialView extends InterstitialAdView {

    /**
     * Only read while showCountdownText is true; both fields are static, so a change affects every
     * instance.
     */
    public static int defaultCountdown = 5;
    /**
     * While false there is no countdown: the ad stays until it is closed.
     */
    public static boolean showCountdownText = false;

    /**
     * Null when the ad has no logo URL or the download returns nothing; the card then has no logo.
     */
    private Bitmap logoBitmap;

    public AdInterstitialView(Activity activity, final AdView adView, String slotId) {
        super(activity, adView, slotId);
    }

    @Override
    void loadExtras() {
        // Each load replaces the previous logo, even with null.
        logoBitmap = AdUtil.isNotEmpty(nativeAds.getLogoUrl()) ? AdUtil.downloadBitmap(nativeAds.getLogoUrl()) : null;
    }

    @Override
    String imageError() {
        return "download native interstitial image error";
    }

    @Override
    int countdownSeconds() {
        // For example, this returns 5 with the text on and the default unchanged, and 0 with it
        // off.
        return showCountdownText ? defaultCountdown : 0;
    }

    /**
     * Picture only: 100 a centred pop-up, 101 full screen, 102 half the screen.
     */
    public void showWithMode(boolean closable, int mode) {
        // The mode is passed on unchanged, so the detailed and banner constants also work here.
        show(false, closable, mode);
    }

    /**
     * Image, logo, title, description and action button.
     */
    public void showPopup(boolean closable) {
        show(false, closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1);
    }

    public void showImageOnly(boolean closable) {
        show(false, closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED2);
    }

    /**
     * Image and title.
     */
    public void showImageAd(boolean closable) {
        show(false, closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED3);
    }

    /**
     * Logo, title and description, without the image.
     */
    public void showLogoAd(boolean closable) {
        show(false, closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED4);
    }

    /**
     * Image, title and action button.
     */
    public void showDownAction(boolean closable) {
        show(false, closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED5);
    }

    /**
     * Title and description.
     */
    public void showTextAd(boolean closable) {
        show(false, closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED6);
    }

    /**
     * Logo, title and description in a strip at the bottom of the screen.
     */
    public void showBanner(boolean closable) {
        show(false, closable, AdView.NATIVEINTERSTIALAD_TYPE_BANNER);
    }

    public void setSmallClose(boolean smallClose) {
        this.smallClose = smallClose;
    }

    @Override
    RelativeLayout buildLayout(boolean closable, int mode) {
        RelativeLayout root = super.buildLayout(closable, mode);
        // Black at 0x80 alpha, about half transparent, behind the countdown.
        countdownText.setBackgroundColor(0x80000000);
        return root;
    }

    @Override
    RelativeLayout.LayoutParams addContent(RelativeLayout box, int mode) {
        DisplayMetrics dm = RequestBuilder.getCurrentDisplayMetrics(activity);
        RelativeLayout.LayoutParams boxParams;
        // With the constants 100, 101 and 102 given at showWithMode, mode 101 becomes 101 - 100 +
        // 1 = 2.
        if (mode == AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1
                || mode == AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2
                || mode == AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3) {
            // the interstitial's types 1, 2 and 3
            boxParams = super.addContent(box, mode - AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1 + 1);
        } else {
            // The flags choose the card's parts: DETAILED1 turns on all five, DETAILED2 only the
            // image, and the banner the logo, title and description. Title is on for every mode
            // but DETAILED2, so an unknown mode gets a title-only card.
            boolean banner = mode == AdView.NATIVEINTERSTIALAD_TYPE_BANNER;
            boolean image = mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1
                    || mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED2
                    || mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED3
                    || mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED5;
            boolean logo = mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1
                    || mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED4 || banner;
            boolean title = mode != AdView.NATIVEINTERSTIALAD_TYPE_DETAILED2;
            boolean desc = mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1
                    || mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED4
                    || mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED6 || banner;
            boolean button = mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1
                    || mode == AdView.NATIVEINTERSTIALAD_TYPE_DETAILED5;
            // A banner is as wide as the screen, any other card 85% of it: on a 1080-pixel screen,
            // 1080 * 17 / 20 = 918.
            int width = banner ? dm.widthPixels : dm.widthPixels * 17 / 20;
            LinearLayout card = buildCard(width, image, logo, title, desc, button);
            box.addView(card, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            clickArea = card;
            boxParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A banner sits at the bottom, any other card in the centre of the parent.
            boxParams.addRule(banner ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.CENTER_IN_PARENT);
            boxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        return boxParams;
    }

    private LinearLayout buildCard(int width, boolean image, boolean logo, boolean title, boolean desc, boolean button) {
        int margin = RequestBuilder.dpToPx(activity, 10);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        if (image) {
            // Needs the ad image loaded. Height keeps its aspect ratio, multiplying before
            // dividing so little is lost: a 640x320 image in a 918-pixel card is 918 * 320 / 640 =
            // 459 high.
            card.addView(newImage(bitmap), new LinearLayout.LayoutParams(
                    width, width * bitmap.getHeight() / bitmap.getWidth()));
        }
        LinearLayout info = new LinearLayout(activity);
        info.setOrientation(LinearLayout.HORIZONTAL);
        info.setGravity(Gravity.CENTER_VERTICAL);
        info.setPadding(margin, margin, margin, margin);
        // A logo mode without a downloaded logo leaves it out, and the text takes the whole row.
        if (logo && logoBitmap != null) {
            int logoSize = RequestBuilder.dpToPx(activity, 48);
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
            logoParams.rightMargin = margin;
            info.addView(newImage(logoBitmap), logoParams);
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        if (title) {
            TextView titleView = new TextView(activity);
            titleView.setText(nativeAds.getTitle());
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(16);
            titleView.setSingleLine(true);
            texts.addView(titleView);
        }
        if (desc) {
            TextView descView = new TextView(activity);
            descView.setText(nativeAds.getDesc1());
            descView.setTextColor(Color.GRAY);
            descView.setTextSize(13);
            descView.setMaxLines(2);
            texts.addView(descView);
        }
        // Zero width with weight 1 gives the text column all the room left beside the logo.
        info.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // Skipped only when the row would be empty, so the image-only DETAILED2 card has no padded
        // strip under the picture.
        if (logo || title || desc) {
            card.addView(info);
        }
        if (button) {
            TextView action = new TextView(activity);
            // Download-type ads read 'download now', any other type 'view details'.
            action.setText(nativeAds.getAdType() == NativeAds.APP_DOWNLOAD_TYPE ? "立即下载" : "查看详情");
            action.setTextColor(Color.WHITE);
            action.setBackgroundColor(0xFF2D8CF0);
            action.setGravity(Gravity.CENTER);
            action.setPadding(margin, margin, margin, margin);
            LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // No top margin: the padded row above already spaces the button.
            actionParams.setMargins(margin, 0, margin, margin);
            card.addView(action, actionParams);
        }
        return card;
    }

    public void dismiss(boolean notifyDismiss) {
        closeAd(notifyDismiss);
    }

    /**
     * Drops a show that is still waiting for the ad.
     */
    public void close() {
        removeAd();
    }

    public void release() {
        destroy();
        logoBitmap = null;
    }
}
