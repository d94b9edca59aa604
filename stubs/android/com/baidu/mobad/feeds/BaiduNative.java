// Stand-in for Baidu mobads' native loader (not served): each request loads one plain 广告 ad.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNative {

    public interface BaiduNativeNetworkListener {

        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> responses);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String slotId;
    private final BaiduNativeNetworkListener listener;
    private boolean destroyed;

    public BaiduNative(Context context, String slotId, BaiduNativeNetworkListener listener) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                List<NativeResponse> responses = new ArrayList<>();
                responses.add(new NativeResponse(context, slotId));
                listener.onNativeLoad(responses);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
