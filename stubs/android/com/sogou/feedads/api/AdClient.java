// Stand-in for Sogou feed ads' client (not served): getAd loads one plain 广告 ad of the first template added.
package com.sogou.feedads.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AbsListView;

public class AdClient {

    public static Builder newClient(Context context) {
        return new Builder();
    }

    public static class Builder {

        private int templateId = -1;

        Builder() {
        }

        public Builder pid(String pid) {
            return this;
        }

        public Builder mid(String mid) {
            return this;
        }

        public Builder addAdTemplate(int templateId, int width, int height) {
            if (this.templateId == -1) {
                this.templateId = templateId;
            }
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public AdClient create() {
            return new AdClient(templateId);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int templateId;

    private AdClient(int templateId) {
        this.templateId = templateId;
    }

    public AdClient with(Activity activity) {
        return this;
    }

    public void getAd(final AdRequestListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(new AdData(templateId));
                }
            }
        });
    }

    /** The stand-in's ads need no touch or scroll tracking. */
    public void onTouch(MotionEvent event) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
