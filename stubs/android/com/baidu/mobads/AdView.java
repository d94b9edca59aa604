// Stand-in for Baidu mobads' banner view (not served): a plain 广告 banner that reports ready, show and click.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class AdView extends RelativeLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdViewListener listener;
    private boolean ready;
    private boolean shown;
    private boolean destroyed;

    /**
     * slotId is never read and no ad is requested here, while Baidu's SDK fetches the banner for
     * this ad place id.
     */
    public AdView(Context context, String slotId) {
        super(context);
        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !destroyed) {
                    listener.onAdClick(new JSONObject());
                }
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The stand-in serves every app id alike. */
    public static void setAppSid(Context context, String appId) {
    }

    /** The ad is ready once the listener is set; it is shown once it is also on screen. */
    public void setListener(AdViewListener adViewListener) {
        listener = adViewListener;
        // onAdReady always follows here and onAdFailed, onAdSwitch and onAdClose are never called,
        // unlike Baidu's SDK, which reports a failed request through onAdFailed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || destroyed) {
                    return;
                }
                ready = true;
                listener.onAdReady(AdView.this);
                if (isAttachedToWindow()) {
                    reportShow();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ready) {
            reportShow();
        }
    }

    private void reportShow() {
        if (!shown && !destroyed && listener != null) {
            shown = true;
            listener.onAdShow(new JSONObject());
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
