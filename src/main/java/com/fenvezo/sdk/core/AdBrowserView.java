/*
 * Sets up a JavaScript-enabled WebView and loads the given URL as soon as it is constructed.
 */
package com.fenvezo.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvezo.sdk.util.AdDownloadListener;
import com.fenvezo.sdk.util.AdLog;

import org.json.JSONObject;

/**
 * The landing page of AppActivity. Web links stay in the page, other schemes go to the system; a
 * download goes to AdDownloadListener, which then tells finishHandler to close the page.
 */
public class AdBrowserView extends WebView {

    public AdBrowserView(final Activity activity, Handler finishHandler, String url, JSONObject extra) {
        super(activity);
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport with overview mode scales desktop-width pages down to the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                // Only http and https stay here, and returning false lets the WebView load them;
                // the check is case-sensitive, so any other prefix goes to the system.
                if (u.startsWith("http://") || u.startsWith("https://")) {
                    return false;
                }
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
                    // NEW_TASK lets the handling app open in its own task; if no app can open the
                    // URL, the exception is logged and the link still counts as handled.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(it);
                } catch (Exception e) {
                    AdLog.error(e);
                }
                return true;
            }
        });
        this.setDownloadListener(new AdDownloadListener(activity, extra, finishHandler));
        AdLog.debug("AdBrowserView load:" + url);
        this.loadUrl(url);
    }
}
