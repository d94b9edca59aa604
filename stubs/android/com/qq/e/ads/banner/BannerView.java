// Stand-in for GDT's banner view (not served): loadAD shows a plain 广告 banner and reports received, exposure and click.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerADListener listener;
    private boolean received;
    private boolean exposed;
    private boolean destroyed;

    /**
     * size, appId and posId are ignored here, while GDT's SDK uses the ids to request the banner.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** The stand-in shows one ad per loadAD and does not rotate it. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(BannerADListener bannerADListener) {
        listener = bannerADListener;
    }

    /** Each call loads a fresh ad: received at once, exposed once it is on screen. */
    public void loadAD() {
        if (destroyed) {
            return;
        }
        TextView ad = new TextView(getContext());
        ad.setText("广告");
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
        removeAllViews();
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        received = false;
        exposed = false;
        // Every load ends in onADReceiv and onNoAD is never called, unlike GDT's SDK, which calls
        // it when no banner is served.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                received = true;
                if (listener != null) {
                    listener.onADReceiv();
                }
                if (isAttachedToWindow()) {
                    reportExposure();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (received) {
            reportExposure();
        }
    }

    private void reportExposure() {
        if (!exposed && !destroyed && listener != null) {
            exposed = true;
            listener.onADExposure();
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
