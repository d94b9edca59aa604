/*
 * Entry object for one content-ad slot. The constructor builds a ContentAdRequester for the slot
 * id and keywords, and asks AdCache for the content-ad config once an app id can be found. Results
 * reach the app through the listener, and getListener falls back to a logging listener when none
 * has been set. A public main-looper handler is exposed, and onDestroy drops all work still
 * pending on it.
 */
package com.fenvezo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.sdk.util.AdCache;
import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RequestBuilder;

import java.util.ArrayList;

import org.json.JSONArray;

public final class ContentAds {




    /**
     * 内容联盟落地页Type
     */
    public static final int LANDING_PAGE_TYPE = 1;

    /**
     * 内容联盟app下载type
     */
    public static final int APP_DOWNLOAD_TYPE = 2;

    private Context context;


    private ContentAdsListener listener;
    private ContentAdRequester adLoader;
    private JSONArray cachedAds = new JSONArray();
    private boolean loading = false;

    public ContentAds(final Context context, final String slotId, ArrayList<String> keyWords) {
        this.context = context;
        adLoader = new ContentAdRequester(context, this, slotId, keyWords);
        String appId = "";
        // The RequestBuilder app id is used unless it equals "Unknown". Otherwise
        // AdUtil.getFenvezoId is tried. If both yield nothing, appId stays empty and no config
        // request is made.
        if (!"Unknown".equals(RequestBuilder.getAppId(context))) {
            appId =  RequestBuilder.getAppId(context);
        }else if(AdUtil.isNotEmpty(AdUtil.getFenvezoId(context))){
            appId = AdUtil.getFenvezoId(context);
        }

        if(AdUtil.isNotEmpty(appId)) {
            AdCache.requestContentAdConfig(context, appId);
        }



    }


    /**
     * Only forwards to the requester's resetState, and does nothing if no requester exists.
     */
    public void contentContinueLoading() {
        if (adLoader != null) {
            adLoader.resetState();
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Never returns null. Without a registered listener it builds a new logging listener on every
     * call, and that listener is not stored.
     */
    public ContentAdsListener getListener() {
        if (this.listener != null) {
            return this.listener;
        }
        return new ContentAdsListener() {
            @Override
            public void onAdFailed(String error) {
                AdLog.warn("ContentAds request failed!");
            }

            @Override
            public void onAdReady(ArrayList<ContentResponse> content) {
                AdLog.warn("ContentAds is Ready!");
            }
        };
    }

    public Handler handler = new Handler(Looper.getMainLooper());

    public void onDestroy() {
        // A null token makes removeCallbacksAndMessages drop every pending runnable and message on
        // this handler.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * The size goes to a static RequestBuilder setting keyed by the slotId given here. That id
     * need not match the slot this instance was built for.
     */
    public void setAdSize(String slotId, int width, int height) {
        RequestBuilder.setAdSize(slotId, width, height);
    }


    public void setListener(ContentAdsListener listener) {
        this.listener = listener;
    }
}
