// Stand-in for the OAD ad platform's loader (not served): takes the device info and starts a plain splash ad.
package com.android.oad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class OadLoader {

    private static final long SPLASH_MS = 5000;

    /** The device info JSON last handed over; the stand-in keeps it and sends it nowhere. */
    private static String userInfo;

    public static void setUserInfo(String json) {
        userInfo = json;
    }

    /**
     * Returns null when the platform was not started (c.a) or no package name or callback is given;
     * otherwise a session whose view shows 广告, sends onAdShowing once it is on screen and
     * onAdClicked with a landing page when it is tapped. The mode is not read.
     */
    public static OadInterface startApp(String pkgName, String mode, final AdMarker callback) {
        final Context context = c.context;
        if (context == null || pkgName == null || pkgName.trim().length() == 0 || callback == null) {
            return null;
        }
        final TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        final boolean[] ended = {false};
        final boolean[] shown = {false};
        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!ended[0] && !shown[0]) {
                    shown[0] = true;
                    callback.onAdShowing();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ended[0]) {
                    return;
                }
                AdDetailView page = new AdDetailView(v.getContext());
                page.loadDataWithBaseURL(null, "<html><body><h1>广告</h1></body></html>", "text/html", "utf-8", null);
                callback.onAdClicked(page);
            }
        });
        return new OadInterface() {
            @Override
            public View findView(String pkgName) {
                return ad;
            }

            @Override
            public long getLongValue(String pkgName) {
                return SPLASH_MS;
            }

            @Override
            public void setValue(String pkgName) {
                ended[0] = true;
            }
        };
    }
}
