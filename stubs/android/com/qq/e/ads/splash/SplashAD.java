// Stand-in for GDT's splash (not served): a plain 广告 splash in the container that reports present and click, and dismissed after 3 s.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {

    private static final long SPLASH_MS = 3000;

    /**
     * appId and posId are ignored and no ad is fetched, so onNoAD is never called, unlike GDT's
     * SDK, which calls it when no splash is served.
     */
    public SplashAD(Activity activity, final ViewGroup container, String appId, String posId, final SplashADListener listener) {
        final TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(0xc6, 0x28, 0x28));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClicked();
                }
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADPresent();
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(ad);
                if (listener != null) {
                    listener.onADDismissed();
                }
            }
        }, SPLASH_MS);
    }
}
