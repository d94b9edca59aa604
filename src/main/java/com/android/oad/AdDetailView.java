/*
 * A WebView subclass for showing ad detail pages. Every constructor ends in setup, which applies
 * the settings, cookies, page client, chrome client and download listener. The page client hands
 * links that do not start with "http" to installed apps as intents and then tells an optional
 * deep-link listener. Downloads are not fetched here; they are broadcast as an intent that carries
 * the URL in a bundle. Progress reported by the chrome client is kept in a field and drawn as a
 * thin bar in onDraw. Attaching the view resumes it; detaching pauses it, stops loading and
 * schedules destroy on the main looper.
 */
package com.android.oad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class AdDetailView extends WebView {

	/**
	 * This one bundle is reused for every download, and each download overwrites its "url" key
	 * before the bundle is sent.
	 */
	private Bundle apkInfo = new Bundle();

	private String currentUrl;
	/**
	 * Progress value at the last bar draw; onDraw draws the bar only when progress differs from
	 * it.
	 */
	private int lastProgress;
	private int progress;
	private Paint progressPaint;
	/**
	 * Height of the progress bar in pixels, set in setup from the screen width: a 1080 px wide
	 * screen gives 1080 * 2 / 360f = 6.0.
	 */
	private float scale;
	private DeepLinkListener deepLinkCallback;
	private Bitmap backgroundBitmap;
	private boolean clearHistoryOnLoad;
	/**
	 * When true, network images are blocked from page start until page finish.
	 */
	private boolean blockImages;
	private DownloadListener downloadListener;

	private boolean pendingInit = false;

	public AdDetailView(Context context) {
		this(context, null);
	}

	public AdDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor path keeps hardware acceleration on and image blocking off.
		setup(context, true, false);
	}

	private void configureCookies() {
		CookieManager.setAcceptFileSchemeCookies(true);
		CookieManager.getInstance().setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				// Called by reflection with every failure ignored, so third-party cookies stay at
				// the WebView default if the call cannot be made.
				Method method = CookieManager.getInstance().getClass().getDeclaredMethod("setAcceptThirdPartyCookies", WebView.class, boolean.class);
				method.setAccessible(true);
				method.invoke(CookieManager.getInstance(), this, true);
			} catch (Throwable ignore) {
			}
		}
	}

	private void setup(Context context, boolean hardwareAccelerated, boolean blockImages) {
		configureSettings();
		configureCookies();
		setupWebViewClient();
		setupChromeClient();
		// Must run before setDownloadListener below, because this call is what assigns
		// downloadListener; reversing the order would register null.
		setupDownloadListener();
		currentUrl = "";
		// Integer multiply, then float divide: a 720 px wide screen gives 720 * 2 / 360f = 4.0.
		scale = getResources().getDisplayMetrics().widthPixels * 2 / 360f;
		progressPaint = new Paint();
		progressPaint.setColor(Color.parseColor("#fff45600"));
		// A false flag forces a software layer for this view.
		if (!hardwareAccelerated) this.setLayerType(LAYER_TYPE_SOFTWARE, null);
		this.blockImages = blockImages;
		this.setDownloadListener(downloadListener);
	}

	private void handlePageStarted(WebView webview, String url, Bitmap favicon) {
		if (blockImages) {
			webview.getSettings().setBlockNetworkImage(true);
		}
	}

	private void handleHistoryUpdate(String url) {
	}

	private boolean handleUrlOverride(WebView webview, String url) {
		// Anything starting with "http", which includes https, is returned as not handled, so the
		// WebView loads it itself.
		if (url.startsWith("http")) return false;
		try {
			// Other schemes are parsed as intent URIs; a parse failure falls to the outer catch.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			if (getContext().getPackageManager().resolveActivity(intent, 0) != null) {
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// With the component and selector cleared and BROWSABLE added, the intent resolves
				// only through normal browsable matching, not a target named in the URL.
				intent.setComponent(null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					intent.setSelector(null);
				}
				intent.putExtra("disable_url_override", true);
				try {
					getContext().startActivity(intent);
					// The listener is told only after startActivity returns without throwing.
					if (deepLinkCallback != null) deepLinkCallback.onDeepLink(url);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Non-http URLs that fail to parse, resolve or start are still reported as handled, so the
		// WebView never tries to load them.
		return true;
	}

	/**
	 * This method will configure your webview's settings for your app.
	 */
	private void configureSettings() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setDomStorageEnabled(true);

		webSettings.setAppCacheEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 20); // 20 MB
		// The same private directory serves as both the app cache path and the database path.
		String cachePath = getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(cachePath);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(cachePath);
		webSettings.setAllowFileAccess(true);
		// Pages may open file URLs, but a page loaded from a file URL cannot read other file URLs.
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(true);
		webSettings.setSupportMultipleWindows(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Method m = WebSettings.class.getDeclaredMethod("setMixedContentMode", new Class[]{int.class});
				m.setAccessible(true);
				m.invoke(webSettings, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			} catch (Throwable t) {
			}
		}
	}

	private void handlePageFinished(WebView webview, String url) {
		if (blockImages) {
			// Undoes the block set in handlePageStarted, so images load once the page has
			// finished.
			webview.getSettings().setBlockNetworkImage(false);
		}
		if (clearHistoryOnLoad) {
			webview.clearHistory();
			// The flag is reset, so history is cleared once per setting, after the next page
			// finishes.
			clearHistoryOnLoad = false;
		}
	}

	private void setupWebViewClient() {
		WebViewClient webViewClient = new WebViewClient() {

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				handleHistoryUpdate(url);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				Log.e("OAD", "AdDetailView:onFormResubmission()");
				if (resend != null) {
					// The form is always resent when the page asks; nothing is sent when resend is
					// null.
					resend.sendToTarget();
				}
			}

			@Override
			public void onPageFinished(WebView webview, String url) {
				handlePageFinished(webview, url);
			}

			@Override
			public void onPageStarted(WebView webview, String url, Bitmap favicon) {
				handlePageStarted(webview, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e("OAD", "AdDetailView:onReceivedError(), description=" + description + ",failingUrl=" + failingUrl);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				Log.e("OAD", "AdDetailView:onReceivedHttpAuthRequest(), host=" + host + ",realm=" + realm);

				String username = null;
				String password = null;

				// Stored credentials are used only when the handler allows reuse. If none are
				// found, the request is cancelled, because no prompt is shown.
				boolean reuseHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword();

				if (reuseHttpAuthUsernamePassword && view != null) {
					String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
					if (credentials != null && credentials.length == 2) {
						username = credentials[0];
						password = credentials[1];
					}
				}

				if (username != null && password != null) {
					handler.proceed(username, password);
				} else {
					handler.cancel();
				}
			}

			@Override
			public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
				Log.e("OAD", "AdDetailView:onFormResubmission(), realm=" + realm + ",account=" + account + ",args=" + args);
				super.onReceivedLoginRequest(view, realm, account, args);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.e("OAD", "AdDetailView:onReceivedSslError(), error=" + (error != null ? error.getUrl() : ""));
				// Refuse pages whose certificate could not be verified
				if (handler != null) handler.cancel();
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
			}

			@Deprecated
			@Override
			public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
				Log.e("OAD", "AdDetailView:onTooManyRedirects()");
				// Every redirect chain is continued, whatever its length.
				continueMsg.sendToTarget();
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView v, KeyEvent event) {
				// Returning true tells the WebView not to handle any key event, so the page never
				// receives keys.
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				return handleUrlOverride(webview, url);
			}
		};
		setWebViewClient(webViewClient);
	}

	private void setupChromeClient() {
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The value is only stored here; onDraw reads it on the next draw pass.
				progress = newProgress;
			}

			@Override
			@Deprecated
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// When the app cache reaches its quota, the whole cache is cleared, disk files
				// included, and quotaUpdater is never called.
				clearCache(true);
			}
		};
		setWebChromeClient(webChromeClient);
	}

	private void setupDownloadListener() {
		downloadListener = new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				Log.i("OAD", "AdDetailView:onDownloadStart(), url=" + url);
				try {
					// The download is handed off by this broadcast together with the shared
					// apkInfo bundle.
					Intent intent = new Intent("com.android.oad.zy.DOWNLOAD_OAD_TASK");
					apkInfo.putString("url", url);
					intent.putExtra("apkinfo", apkInfo);
					intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
					getContext().sendBroadcast(intent);
					Log.i("OAD", "AdDetailView:onDownloadStart(), send to download manager success");
				} catch (Exception e) {
					Log.e("OAD", "AdDetailView:onDownloadStart() catch " + e.getMessage());
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resuming on attach pairs with the onPause call in onDetachedFromWindow.
		onResume();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			onPause();
			stopLoading();
			this.removeAllViews();
			// destroy runs after the zoom-controls timeout plus 50 ms; reattaching the view within
			// that delay does not cancel it.
			long delay = ViewConfiguration.getZoomControlsTimeout();
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						destroy();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, delay + 50L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (backgroundBitmap != null) {
			canvas.drawColor(Color.WHITE);
			// The bitmap is centred on a white fill, and page content is not drawn while it is
			// set.
			canvas.drawBitmap(backgroundBitmap, (getWidth() - backgroundBitmap.getWidth()) / 2, (getHeight() - backgroundBitmap.getHeight()) / 2, null);
		} else {
			super.onDraw(canvas);
			// The bar is drawn only on passes where progress changed and is below 100. At 40 on a
			// 1000 px wide view, the bar is 1000 * 40 / 100 = 400 px wide; a later pass still at
			// 40 draws no bar.
			if (progress != lastProgress && progress != 100) {
				canvas.drawRect(0, 0, getMeasuredWidth() * progress / 100, scale, progressPaint);
				lastProgress = progress;
			}
		}
	}

	/**
	 * May be null; handleUrlOverride then skips the notification.
	 */
	public void setDeepLinkCallback(DeepLinkListener deepLinkCallback) {
		this.deepLinkCallback = deepLinkCallback;
	}
}
