// Stand-in for Baidu mobads' splash (not served): a plain 广告 splash in the container that reports present and click, and dismissed after 3 s.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {

    private static final long SPLASH_MS = 3000;

    /** The caller's flag (it passes true) is not read by the stand-in. */
    public SplashAd(Context context, final ViewGroup container, final SplashAdListener listener, String slotId, boolean flag) {
        final TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdPresent();
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(ad);
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        }, SPLASH_MS);
    }
}
