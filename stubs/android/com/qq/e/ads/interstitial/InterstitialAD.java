// Stand-in for GDT's interstitial (not served): a plain 广告 dialog, full screen or as a popup, that reports received, opened, exposure, click and closed.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InterstitialAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private InterstitialADListener listener;
    private Dialog dialog;
    private boolean received;
    private boolean destroyed;

    /**
     * appId and posId are ignored here, while GDT's SDK requests the interstitial with them.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(InterstitialADListener interstitialADListener) {
        listener = interstitialADListener;
    }

    public void loadAD() {
        // Every load ends in onADReceive and onNoAD is never called, unlike GDT's SDK, which calls
        // it when the request yields no ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                received = true;
                if (listener != null) {
                    listener.onADReceive();
                }
            }
        });
    }

    public void show() {
        open(true);
    }

    public void showAsPopupWindow() {
        open(false);
    }

    /** Shows the received ad once; closing the dialog closes the ad. */
    private void open(boolean fullScreen) {
        if (!received || destroyed || activity == null || dialog != null) {
            return;
        }
        received = false;
        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(0xc6, 0x28, 0x28));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !destroyed) {
                    listener.onADClicked();
                }
            }
        });
        if (fullScreen) {
            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(ad);
        } else {
            float density = activity.getResources().getDisplayMetrics().density;
            dialog = new Dialog(activity);
            dialog.setContentView(ad, new ViewGroup.LayoutParams((int) (300 * density), (int) (250 * density)));
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null && !destroyed) {
                    listener.onADClosed();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onADOpened();
            listener.onADExposure();
        }
    }

    public void destory() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
