/*
 * Handles a WebView download by passing the page's download URL and the ad's config to
 * AdUtil.openUrl as an app download. It then sends the handler an empty message with what 0. Only
 * the URL is forwarded; the other download details are ignored.
 */
package com.fenvezo.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.webkit.DownloadListener;

import com.fenvezo.sdk.NativeAds;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDownloadListener implements DownloadListener{
    Context context;
    /**
     * Defaults to an empty object, so a null config still lets every opt lookup return its
     * default.
     */
    JSONObject config = new JSONObject();
    private Handler handler;
    public AdDownloadListener(Context context, JSONObject config, Handler handler){
        this.context = context;
        if(config!=null){
            this.config = config;
        }
        this.handler = handler;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String packageName = "";
        String adid = "";
        String title = config.optString("title", "");
        packageName = config.optString("pkg", "");

        adid = config.optString("adid", "");

        if (title.equals(""))
            title = packageName;

        JSONArray durls = null;
        JSONArray iurls =null;
        JSONArray aurls =null;
        try {
            durls = new JSONArray(config.optString("durl", "[]"));
            iurls = new JSONArray(config.optString("iurl", "[]"));
            aurls = new JSONArray(config.optString("aurl", "[]"));
        } catch (Exception e) {
            AdLog.error(e);
        }

        AdUtil.openUrl(context,url,NativeAds.APP_DOWNLOAD_TYPE, config);

        // Sent only after openUrl returns; an exception thrown by openUrl would skip it.
        handler.sendEmptyMessage(0);
    }
}
