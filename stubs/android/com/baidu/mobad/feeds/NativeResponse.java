// Stand-in for Baidu mobads' native ad (not served): one plain 广告 ad, an HTML one whose WebView shows 广告.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

public class NativeResponse {

    public enum MaterialType {
        HTML
    }

    private final Context context;
    private final String slotId;
    private WebView webView;

    NativeResponse(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public MaterialType getMaterialType() {
        return MaterialType.HTML;
    }

    public String getTitle() {
        return "广告";
    }

    public String getDesc() {
        return "广告";
    }

    public String getBrandName() {
        return "广告";
    }

    public String getImageUrl() {
        return "http://media.example/ad/baidu-native.png";
    }

    public String getIconUrl() {
        return "http://media.example/ad/baidu-icon.png";
    }

    public WebView getWebView() {
        if (webView == null) {
            webView = new WebView(context);
            webView.loadDataWithBaseURL(null, "<html><body><h1>广告</h1></body></html>", "text/html", "utf-8", null);
        }
        return webView;
    }

    /** The native API has no click or impression listener: the stand-in only logs them. */
    public void handleClick(View view) {
        Log.d("BaiduNative", "click " + slotId);
    }

    public void recordImpression(View view) {
        Log.d("BaiduNative", "impression " + slotId);
    }
}
