/*
 * Bridges page script to the SDK under the name "FENVEZO". The shell's click listener calls
 * doAction on a WebView binder thread, and doAction re-posts to the AdView's handler. There the
 * JSON is parsed and passed, with the AdView's coordinates, to AdUtil.handleActionUrlWithResult.
 * Its result goes to the listener's onAdClick.
 */
package com.fenvezo.sdk.core;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;

import org.json.JSONObject;

public class JsInterface {
	AdWebView webView = null;
	AdView adView;
	Handler handler;

	public JsInterface(AdWebView webView,Handler handler,AdView adView) {
		this.webView = webView;
		this.handler = handler;
		this.adView = adView;
	}

	@JavascriptInterface
	public void doAction(final String json) {
		AdLog.debug("banner invoke handleActionUrl!!!  " + json);
		// 从handler中发起
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Malformed JSON or a missing listener is only logged, and no click is reported.
				try {
					JSONObject action = new JSONObject(json);
					webView.adView.getListener().onAdClick(
							AdUtil.handleActionUrlWithResult(
									webView.getContext(),
									action, adView.getAbsoluteCoord(), adView
											.getRelativeCoord()));
				} catch (Exception e) {
					AdLog.error(e);
				}

			}
		});
	}
}
