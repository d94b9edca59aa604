// Stand-in for ShareSDK's one-key share (a sharing service, not served): show() shares at once to
// the chosen platform and reports a completed share to the callback on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private final HashMap<String, Object> params = new HashMap<>();
    private String platform;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setImageData(Bitmap bitmap) {
        params.put("imageData", bitmap);
    }

    public void setImageUrl(String url) {
        params.put("imageUrl", url);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String url) {
        params.put("titleUrl", url);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(new Platform(platform), Platform.ACTION_SHARE, new HashMap<>(params));
            }
        });
    }
}
