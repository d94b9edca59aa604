/*
 * Loads one native ad's image for an Activity and shows it as a dimmed overlay, either in a
 * PopupWindow or added to the decor view, with an optional countdown and close button. The
 * constructor starts the image load, and a show asked for earlier is stored in the pending fields
 * and replayed from onImage. show builds the layout, reports onAdShow and the impression on
 * clickArea, and posts the countdown on the AdView's handler. closeAd undoes all of this, and
 * visible keeps shows and dismissal reports from repeating.
 */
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.NativeAds;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RequestBuilder;

/**
 * Interstitial (插屏): the ad image is loaded when the AdView is created and shown over the
 * Activity on request. Show type 1 is a centred pop-up, 2 full screen, 3 half the screen.
 * showPopupAd puts it in a PopupWindow, showAd in the Activity's decor view. AdInterstitialView
 * lays a native ad out in the same overlay.
 */
public class InterstitialAdView {

    /**
     * Shared by every instance and read only when countdownVisible is set, at the moment a show
     * starts.
     */
    public static int defaultCountdownSeconds = 5;
    /**
     * While false there is no countdown: the ad stays until it is closed.
     */
    public static boolean countdownVisible = false;

    /**
     * True from a completed show until closeAd; while it is true, further show calls are ignored.
     */
    public boolean visible = false;

    Activity activity;
    AdView adView;
    NativeAds nativeAds;
    Bitmap bitmap;
    boolean smallClose = false;
    private RelativeLayout overlay;
    private PopupWindow popupWindow;
    /**
     * Set by addContent to the view that takes the ad's click and impression; an addContent
     * override must assign it, because buildLayout uses it right after.
     */
    View clickArea;
    TextView countdownText;
    private int remainingSeconds;
    /**
     * 0 means no show is waiting for the image; any other value is the type of the show to replay.
     */
    private int pendingType = 0;
    private boolean pendingClosable;
    private boolean pendingPopup;

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // With 5 seconds the text reads 5, 4, 3, 2 and 1 sec, one second apart, and the run
            // after "1 sec" closes the ad and reports dismissal about five seconds after the show.
            if (remainingSeconds <= 0) {
                closeAd(true);
                return;
            }
            countdownText.setText(remainingSeconds + " sec");
            remainingSeconds--;
            // Re-posting itself keeps one pending run at a time, and closeAd removes it through
            // this same Runnable reference.
            adView.mHandler.postDelayed(this, 1000);
        }
    };

    public InterstitialAdView(Activity activity, final AdView adView, String slotId) {
        this.activity = activity;
        this.adView = adView;
        nativeAds = new NativeAds(activity, slotId);
        // The loader is not kept; its callbacks reach this instance through the anonymous
        // subclass.
        new AdImageLoader(nativeAds, adView, imageError()) {
            @Override
            void loadExtras() {
                InterstitialAdView.this.loadExtras();
            }

            @Override
            void onImage(Bitmap image) {
                bitmap = image;
                adView.getListener().onAdReady();
                // A show asked for before the image arrived happens now.
                if (pendingType > 0) {
                    show(pendingPopup, pendingClosable, pendingType);
                }
            }
        };
    }

    /** On the download thread, after the image: what else the ad shows is fetched here. */
    void loadExtras() {
    }

    String imageError() {
        return "download interstitial image error";
    }

    /** The countdown's seconds, 0 for none. */
    int countdownSeconds() {
        // Zero keeps the countdown text hidden and the countdown task unposted.
        return countdownVisible ? defaultCountdownSeconds : 0;
    }

    public void showPopupAd(boolean closable, int type) {
        show(true, closable, type);
    }

    public void showAd(boolean closable, int type) {
        show(false, closable, type);
    }

    void show(boolean popup, boolean closable, int type) {
        if (visible) {
            return;
        }
        // Only the last request is kept: a second call before the image arrives overwrites the
        // pending popup, closable and type.
        if (bitmap == null) {
            pendingPopup = popup;
            pendingClosable = closable;
            pendingType = type;
            return;
        }
        pendingType = 0;
        // This must come before buildLayout, which hides countdownText when the value is 0.
        remainingSeconds = countdownSeconds();
        overlay = buildLayout(closable, type);
        if (popup) {
            popupWindow = new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissed by the system (back key), not by closeAd.
                    if (popupWindow != null) {
                        popupWindow = null;
                        closeAd(true);
                    }
                }
            });
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        visible = true;
        adView.getListener().onAdShow();
        // The impression is reported on clickArea, which buildLayout has just created.
        nativeAds.setAdImpression(clickArea);
        if (remainingSeconds > 0) {
            adView.mHandler.post(countdownTask);
        }
    }

    RelativeLayout buildLayout(boolean closable, int type) {
        RelativeLayout root = new RelativeLayout(activity);
        root.setBackgroundColor(0x99000000);
        // A clickable root takes taps on the dimmed area, so they don't reach the Activity below.
        root.setClickable(true);
        RelativeLayout box = new RelativeLayout(activity);
        root.addView(box, addContent(box, type));

        // clickArea is set only inside addContent, so this must follow the addView call above.
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtil.clickAd(activity, nativeAds, adView, v);
            }
        });

        Bitmap icon = AdUtil.loadResourceBitmap("adicon.png");
        ImageView adIconView = new ImageView(activity);
        adIconView.setImageBitmap(icon);
        // The icon's pixel size divided by 1.5 is used as dp; for example, a 30 px wide icon
        // becomes 20 dp wide.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                RequestBuilder.dpToPx(activity, (float) (icon.getWidth() / 1.5)),
                RequestBuilder.dpToPx(activity, (float) (icon.getHeight() / 1.5)));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        box.addView(adIconView, iconParams);

        countdownText = new TextView(activity);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setVisibility(remainingSeconds > 0 ? View.VISIBLE : View.GONE);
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
                    closeAd(true);
                }
            });
            // The close button is a 15 dp square when smallClose is set, else a 25 dp square.
            int size = RequestBuilder.dpToPx(activity, smallClose ? 15 : 25);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            box.addView(closeButton, closeParams);
        }
        return root;
    }

    /**
     * Lays the ad out in the box and returns where the box goes: here the image alone, type 1 a
     * centred pop-up, 2 full screen, 3 half the screen.
     */
    RelativeLayout.LayoutParams addContent(RelativeLayout box, int type) {
        DisplayMetrics dm = RequestBuilder.getCurrentDisplayMetrics(activity);
        int width;
        int height;
        if (type == 2) {
            width = RelativeLayout.LayoutParams.MATCH_PARENT;
            height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else if (type == 3) {
            // Type 3 takes the full screen width and half its height; for example, 1080×1920 gives
            // 1080×960.
            width = dm.widthPixels;
            height = dm.heightPixels / 2;
        } else {
            // Type 1 and any unlisted type take 4/5 of the screen width and keep the image's
            // aspect. For example, a 1080 px wide screen and a 600×400 image give 864×576.
            width = dm.widthPixels * 4 / 5;
            height = width * bitmap.getHeight() / bitmap.getWidth();
        }
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(width, height);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        clickArea = newImage(bitmap);
        box.addView(clickArea, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return boxParams;
    }

    ImageView newImage(Bitmap image) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(image);
        return imageView;
    }

    /**
     * Takes the shown ad off the screen; onAdDismissed is reported only when notifyDismiss is set.
     */
    public void closeAd(boolean notifyDismiss) {
        adView.mHandler.removeCallbacks(countdownTask);
        if (popupWindow != null) {
            PopupWindow window = popupWindow;
            popupWindow = null;
            window.dismiss();
        }
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        // visible is read before it is cleared, so onAdDismissed fires at most once per show,
        // however often closeAd is called.
        boolean wasVisible = visible;
        visible = false;
        if (notifyDismiss && wasVisible) {
            adView.getListener().onAdDismissed();
        }
    }

    /**
     * Drops a show that is still waiting for the image.
     */
    public void removeAd() {
        // Clearing pendingType stops onImage from replaying a show; closeAd(false) then takes any
        // shown ad away without reporting dismissal.
        pendingType = 0;
        closeAd(false);
    }

    /**
     * After destroy the bitmap is null, so a later show call only records a pending request.
     */
    public void destroy() {
        removeAd();
        nativeAds.onDestroyAd();
        bitmap = null;
    }
}
