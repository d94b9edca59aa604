/*
 * Shows ad markup in a transparent WebView that loads a fixed HTML shell once, at the end of
 * construction. The shell holds an empty iframe and a refreshIframe script function. refreshHtml
 * injects each ad's markup by calling that function through a javascript: URL. The shell's click
 * listener hands the clicked link to the JsInterface registered as "FENVEZO", which forwards it to
 * the owning AdView. The loaded flag is set on the first layout, or on attach when an ancestor is
 * GONE, and it only gates those two hooks.
 */
package com.fenvezo.sdk.core;

import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.AdLog;

import org.json.JSONObject;

final class AdWebView extends WebView {

	/**
	 * refreshIframe writes its string argument into the iframe's document and closes it, then adds
	 * a click listener that cancels the default action. The listener walks up from the clicked
	 * node to the nearest anchor, bounding the walk by the document's element count. It then sends
	 * that anchor's href and its "extra" attribute (default "{}") as JSON to
	 * window.FENVEZO.doAction, if that exists.
	 */
	private String html =
"<!doctype html> <html style='width:100%;height:100%;padding:0;margin:0;overflow:hidden'> <head>     <meta charset='utf-8'>     <meta name='viewport' content='initial-scale=1.0, user-scalable=no,target-densitydpi=device-dpi' />     <title></title>     <script type='text/javascript'>       function refreshIframe(data){            var s = document.getElementById('ad_frame').contentDocument;        s.write(data);            s.close();                    s.addEventListener('click',function(evt){                evt.preventDefault();                var target = evt.target;                var maxDepth = s.getElementsByTagName('*').length;                while(maxDepth && target.nodeType !== 9 && target.tagName.toLowerCase() !== 'a'){                    target = target.parentNode;                    maxDepth--;                }                                if(window.FENVEZO && window.FENVEZO.doAction){                            var actionParams = {};                    actionParams.url = target.getAttribute(\"href\") || target.href;                    actionParams.extra = target.getAttribute(\"extra\") || \"{}\";                    window.FENVEZO.doAction(JSON.stringify(actionParams));                    }            });                           if (s.attachEvent){                    s.attachEvent('onload', function(){                        alert('Local iframe is now loaded.');});               } else {                    s.onload = function(){                        alert('Local iframe is now loaded.');                    };                }    }  </script></head><body style='width:100%;height:100%;margin: auto;overflow:hidden'>        <iframe id='ad_frame' frameborder='no' border='0' style='width:100%;height:100%;display:block' ></iframe></body></html>";
	/**
	 * The %s receives an already quoted JavaScript string literal, so the markup reaches
	 * refreshIframe as one string argument.
	 */
	private String refreshTemplate = "javascript:refreshIframe(%s)";
	private String imageTemplate = "javascript:setImg(\"%s\")";

	ShowRecord currentRecord = null;

	private boolean loaded = false;

	private final JsInterface jsInterface;

	AdView adView;

	public AdWebView(final AdView adView) {
		super(adView.getContext());
		this.adView = adView;
		this
				.setBackgroundColor(Color.TRANSPARENT);

		// Any size other than 1 makes the view focusable and requests focus. Size 1 stays
		// unfocusable.
		if (adView.adSize != 1) {
			this.setFocusable(true);
			this.requestFocus(View.FOCUS_DOWN);
		}else{
			this.setFocusable(false);
		}
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);

		// A single private app directory named "database" backs the Web SQL database, the app
		// cache and the geolocation database.
		String databasePath = adView.getContext().getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabasePath(databasePath);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(databasePath);
		// 5 MiB, or 5,242,880 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 5);

		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(databasePath);

		this.setVerticalScrollBarEnabled(false);
		this.setWebChromeClient(new WebChromeClient());

		AdLog.debug("AdContainer.type=" + adView.adSize);
		// Built with the AdView's handler, so doAction work runs on that handler's thread. The
		// name "FENVEZO" must match what the shell script looks up on window.
		jsInterface = new JsInterface(this, adView.mHandler, adView);
		this.addJavascriptInterface(jsInterface, "FENVEZO");

		AdLog.debug("AdContainer.constructor threadid:"
				+ Thread.currentThread().getId());


		this.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				AdLog.debug(new Object[]{"onLoadResource:",url});
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AdLog.debug(
						"zzb::" + "WebViewClient::" + "onPageFinished");
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				AdLog.debug(new Object[]{"AdContainer onReceivedError",errorCode+description+failingUrl});
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书错误时不再继续加载
				handler.cancel();
				AdLog.debug("AdContainer ssl error & cancel!");
			}

			// Returning the default result, false, lets the WebView load the URL itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AdLog.debug(new Object[]{"AdContainer shouldOverrideUrlLoading",url});
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// Runs last, after the clients and the JS interface are installed, so the shell's first
		// load already uses them.
		this.loadHtml(this, html);
	}

	/**
	 * Loads the string as text/html in UTF-8. A load failure is only logged, leaving the view
	 * without the shell.
	 */
	private void loadHtml(final WebView webView, final String html) {
        if (webView != null){
            try{
            	
                AdLog.debug(new Object[]{"AdContainer.Constructor Load data:",html});
                webView.loadData(html, "text/html", "UTF-8");
            }catch (Exception e){
                AdLog.debug( "AdContainer:error in loadUrl");
            }
        }
    }

	/**
	 * Climbs the parent chain and returns true at the first GONE ancestor. At the top the parent
	 * is not a View, so the cast throws and the catch returns the value so far, which is false.
	 */
	private boolean hasGoneParent() {
		boolean hide = false;
		try {
			ViewParent p = this.getParent();
			while (p != null) {
				if (((View) p).getVisibility() == View.GONE) {
					hide = true;
					break;
				}

				p = p.getParent();
			}
		} catch (Exception wex) {
			AdLog.debug(new Object[]{"hasParentGoneSetting","AdContainer没有设置为Gone的父控件"});
		}
		return hide;
	}

	/**
	 * Ignores a null record and a null or empty key. A last show time of 0 means the record has
	 * never been shown, so only the first refresh stamps it.
	 */
	public void refreshHtml(ShowRecord sr) {
		if (sr == null)
			return;
		if (sr.getKey() == null)
			return;
		if (sr.getKey().equals(""))
			return;

		if (sr.getLastShowTime() == 0)
			sr.setLastShowTime(System.currentTimeMillis());
		AdLog.debug("AdContainer,refresh html: " + sr.getKey());
		
		// The markup goes in as a string literal, with '%' escaped too, since a javascript: URL is
		// percent-decoded before it runs.
		this.loadUrl(String.format(refreshTemplate, JSONObject.quote(sr.getKey()).replace("%", "\\u0025")));
	}

	/**
	 * Only marks the view as loaded when an ancestor is GONE. Nothing is reloaded here, and the
	 * log line prints the shell's HTML.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (loaded)
			return;

		boolean hide = this.hasGoneParent();
		AdLog.debug("AdContainer.onAttachedToWindow:" + hide);
		if (hide) {
			loaded = true;
			AdLog
					.debug(new Object[]{"AdContainer.Constructor.onAttachedToWindow Load from" , html});
		}
	}

	/**
	 * The first layout sets loaded, and every later layout returns early.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		AdLog.debug(" AdContainer.Constructor.onLayout" + changed + l + t + r
				+ b + loaded);
		if (loaded)
			return;
		loaded = true;
	}

}
