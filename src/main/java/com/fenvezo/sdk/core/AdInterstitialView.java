package com.fenvezo.sdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.NativeAds;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RequestBuilder;

/**
 * Native interstitial (原生插屏): a native ad laid out over the Activity in one of the
 * AdView.NATIVEINTERSTIALAD_TYPE_* modes. The ad is loaded when the AdView is created; a show
 * asked for before it is ready happens once it arrives.
 */
public class AdInterstitialView {

    public static int defaultCountdown = 5;
    /**
     * While false there is no countdown: the ad stays until it is closed.
     */
    public static boolean showCountdownText = false;

    public boolean visible = false;

    Activity activity;
    AdView adView;
    private NativeAds nativeAds;
    private Bitmap imageBitmap;
    private Bitmap logoBitmap;
    private boolean ready = false;
    private boolean smallClose = false;
    private RelativeLayout overlay;
    private View clickArea;
    private TextView countdownText;
    private int remainingSeconds;
    private int pendingMode = 0;
    private boolean pendingClosable;

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (remainingSeconds <= 0) {
                dismiss(true);
                return;
            }
            countdownText.setText(remainingSeconds + " sec");
            remainingSeconds--;
            adView.mHandler.postDelayed(this, 1000);
        }
    };

    public AdInterstitialView(Activity activity, final AdView adView, String slotId) {
        this.activity = activity;
        this.adView = adView;
        nativeAds = new NativeAds(activity, slotId);
        new AdImageLoader(nativeAds, adView, "download native interstitial image error") {
            private Bitmap logo;

            @Override
            void loadExtras() {
                logo = AdUtil.isNotEmpty(nativeAds.getLogoUrl()) ? AdUtil.downloadBitmap(nativeAds.getLogoUrl()) : null;
            }

            @Override
            void onImage(Bitmap image) {
                imageBitmap = image;
                logoBitmap = logo;
                ready = true;
                adView.getListener().onAdReady();
                if (pendingMode > 0) {
                    show(pendingClosable, pendingMode);
                }
            }
        };
    }

    /**
     * Picture only: 100 a centred pop-up, 101 full screen, 102 half the screen.
     */
    public void showWithMode(boolean closable, int mode) {
        show(closable, mode);
    }

    /**
     * Image, logo, title, description and action button.
     */
    public void showPopup(boolean closable) {
        show(closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1);
    }

    public void showImageOnly(boolean closable) {
        show(closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED2);
    }

    /**
     * Image and title.
     */
    public void showImageAd(boolean closable) {
        show(closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED3);
    }

    /**
     * Logo, title and description, without the image.
     */
    public void showLogoAd(boolean closable) {
        show(closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED4);
    }

    /**
     * Image, title and action button.
     */
    public void showDownAction(boolean closable) {
        show(closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED5);
    }

    /**
     * Title and description.
     */
    public void showTextAd(boolean closable) {
        show(closable, AdView.NATIVEINTERSTIALAD_TYPE_DETAILED6);
    }

    /**
     * Logo, title and description in a strip at the bottom of the screen.
     */
    public void showBanner(boolean closable) {
        show(closable, AdView.NATIVEINTERSTIALAD_TYPE_BANNER);
    }

    public void setSmallClose(boolean smallClose) {
        this.smallClose = smallClose;
    }

    private void show(boolean closable, int mode) {
        if (visible) {
            return;
        }
        if (!ready) {
            pendingClosable = closable;
            pendingMode = mode;
            return;
        }
        pendingMode = 0;
        overlay = buildLayout(closable, mode);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        visible = true;
        adView.getListener().onAdShow();
        nativeAds.setAdImpression(clickArea);
        if (showCountdownText) {
            remainingSeconds = defaultCountdown;
            adView.mHandler.post(countdownTask);
        }
    }

    private RelativeLayout buildLayout(boolean closable, int mode) {
        RelativeLayout root = new RelativeLayout(activity);
        root.setBackgroundColor(0x99000000);
        root.setClickable(true);
        DisplayMetrics dm = RequestBuilder.getDisplayMetrics2(activity);

        RelativeLayout box = new RelativeLayout(activity);
        RelativeLayout.LayoutParams boxParams;
        if (mode == AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1
                || mode == AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2
                || mode == AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3) {
            ImageView image = newImage(imageBitmap);
            box.addView(image, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            clickArea = image;
            if (mode == AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2) {
                boxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
            } else if (mode == AdView.NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3) {
                boxParams = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels / 2);
            } else {
                int width = dm.widthPixels * 4 / 5;
                boxParams = new RelativeLayout.LayoutParams(width, width * imageBitmap.getHeight() / imageBitmap.getWidth());
            }
            boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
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
            int width = banner ? dm.widthPixels : dm.widthPixels * 17 / 20;
            LinearLayout card = buildCard(width, image, logo, title, desc, button);
            box.addView(card, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            clickArea = card;
            boxParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            boxParams.addRule(banner ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.CENTER_IN_PARENT);
            boxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        root.addView(box, boxParams);

        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtil.clickAd(activity, nativeAds, adView, v);
            }
        });

        Bitmap icon = AdUtil.loadResourceBitmap("adicon.png");
        ImageView adIconView = new ImageView(activity);
        adIconView.setImageBitmap(icon);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                RequestBuilder.dpToPx(activity, (float) (icon.getWidth() / 1.5)),
                RequestBuilder.dpToPx(activity, (float) (icon.getHeight() / 1.5)));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        box.addView(adIconView, iconParams);

        countdownText = new TextView(activity);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setBackgroundColor(0x80000000);
        countdownText.setVisibility(showCountdownText ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        box.addView(countdownText, countdownParams);

        if (closable) {
            ImageView closeButton = new ImageView(activity);
            closeButton.setImageBitmap(AdUtil.loadResourceBitmap("icon_cancel.png"));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(true);
                }
            });
            int size = RequestBuilder.dpToPx(activity, smallClose ? 15 : 25);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            box.addView(closeButton, closeParams);
        }
        return root;
    }

    private LinearLayout buildCard(int width, boolean image, boolean logo, boolean title, boolean desc, boolean button) {
        int margin = RequestBuilder.dpToPx(activity, 10);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        if (image) {
            card.addView(newImage(imageBitmap), new LinearLayout.LayoutParams(
                    width, width * imageBitmap.getHeight() / imageBitmap.getWidth()));
        }
        LinearLayout info = new LinearLayout(activity);
        info.setOrientation(LinearLayout.HORIZONTAL);
        info.setGravity(Gravity.CENTER_VERTICAL);
        info.setPadding(margin, margin, margin, margin);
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
        info.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (logo || title || desc) {
            card.addView(info);
        }
        if (button) {
            TextView action = new TextView(activity);
            action.setText(nativeAds.getAdType() == NativeAds.APP_DOWNLOAD_TYPE ? "立即下载" : "查看详情");
            action.setTextColor(Color.WHITE);
            action.setBackgroundColor(0xFF2D8CF0);
            action.setGravity(Gravity.CENTER);
            action.setPadding(margin, margin, margin, margin);
            LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            actionParams.setMargins(margin, 0, margin, margin);
            card.addView(action, actionParams);
        }
        return card;
    }

    private ImageView newImage(Bitmap bitmap) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    /**
     * Takes the shown ad off the screen; onAdDismissed is reported only when notifyDismiss is set.
     */
    public void dismiss(boolean notifyDismiss) {
        adView.mHandler.removeCallbacks(countdownTask);
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        boolean wasVisible = visible;
        visible = false;
        if (notifyDismiss && wasVisible) {
            adView.getListener().onAdDismissed();
        }
    }

    /**
     * Drops a show that is still waiting for the ad.
     */
    public void close() {
        pendingMode = 0;
        dismiss(false);
    }

    public void release() {
        close();
        nativeAds.onDestroyAd();
        imageBitmap = null;
        logoBitmap = null;
        ready = false;
    }
}
