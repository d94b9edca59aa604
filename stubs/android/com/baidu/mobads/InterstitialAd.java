// Stand-in for Baidu mobads' interstitial (not served): a full-screen 广告 dialog that reports ready, present, click and dismiss.
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private Dialog dialog;
    private boolean ready;
    private boolean destroyed;

    /**
     * Context and slotId are ignored here, while Baidu's SDK requests the interstitial for this ad
     * place id.
     */
    public InterstitialAd(Context context, String slotId) {
    }

    public void setListener(InterstitialAdListener interstitialAdListener) {
        listener = interstitialAdListener;
    }

    public void loadAd() {
        // Loading always ends in onAdReady and onAdFailed is never called, unlike Baidu's SDK,
        // which calls it when no ad is served.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onAdReady();
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /** Shows the loaded ad once; closing the dialog dismisses it. */
    public void showAd(Activity activity) {
        if (!ready || destroyed || activity == null) {
            return;
        }
        ready = false;
        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !destroyed) {
                    listener.onAdClick(InterstitialAd.this);
                }
            }
        });
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null && !destroyed) {
                    listener.onAdDismissed();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onAdPresent();
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
