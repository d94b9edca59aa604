// Stand-in for GDT's native loader (not served): loadAD loads the asked number of plain 广告 ads (at least one).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {

    public interface NativeAdListener {

        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, int errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        // Loading always delivers ads and never calls onNoAD, unlike GDT's SDK, which calls it
        // when none are served.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<NativeADDataRef> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, count); i++) {
                    ads.add(new NativeADDataRef(posId));
                }
                listener.onADLoaded(ads);
            }
        });
    }
}
