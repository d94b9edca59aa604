/*
 * Shows an ad's web page full screen under a native bar with back, close and refresh buttons.
 * onCreate takes the url, title, body, close intent, ad id and four url lists from an ACTION_VIEW
 * intent. It then either loads the url into an AdWebView or, when no Wi-Fi or mobile network is
 * up, shows a StatusTextView and waits for a tap or a connectivity broadcast to build the web view
 * later. Downloads started by the page are sent out as a broadcast carrying the ad fields and url
 * lists. Back walks the web history until it is empty; leaving runs the optional close intent and
 * then kills the process.
 */
package com.android.oad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class MActivity extends Activity
{
    /**
     * Created and registered only on the offline path of onCreate; onDestroy unregisters it and
     * sets it back to null.
     */
    private BroadcastReceiver receiver = null;
    /**
     * True between onResume and onPause or onStop. The deferred web view is built only while this
     * is true, so a connectivity change in the background only updates the status text.
     */
    private boolean resumed = false;
    /**
     * Filled from manifest meta-data in onCreate, with an empty string when the key cannot be
     * read.
     */
    private String channel = "";

    private FrameLayout rootLayout;
    /**
     * Url lists copied from the starting intent and passed on with each download broadcast; each
     * stays null when the intent lacks it.
     */
    private ArrayList<String> downloadUrls;
    private ArrayList<String > installUrls;
    private ArrayList<String > activeUrls;
    private ArrayList<String > openUrls;
    /**
     * Stands in for the web view while offline; it is removed and set to null once the web view is
     * built.
     */
    private StatusTextView errorView;
    private NavBar navBar;
    /**
     * Stays null until a network is present. The tap handler, the receiver and onNewIntent test it
     * for null to decide whether a page is still to be built or can be reloaded.
     */
    private WebView webView;

    /**
     * Set only when the intent's url extra is non-empty. Besides an http(s) link it may hold raw
     * HTML, which is loaded as data instead of fetched.
     */
    private String url = null;
    private String title = null;
    private String desc = null;
    private String adId = null;
    /**
     * Intent URI string that exitApp launches before it kills the process; null or empty means
     * nothing is launched.
     */
    private String closeIntent = null;

    /**
     * Steps back through the web history and leaves through exitApp once nothing is left. Does
     * nothing while the web view has not been built.
     */
    private void handleBack()
    {
        if(webView != null)
        {
            if (webView.canGoBack())
            {
                webView.goBack();
            }
            else
            {
                exitApp();
            }

        }
    }

    /**
     * Returns the IBIMUYUCHANNEL string from the application's meta-data. It returns null when the
     * package lookup fails or the meta-data bundle is absent: the resulting exception is caught
     * and printed.
     */
    private static String readChannel(Context context)
    {
        String channel = null;
        try
        {
            Context appContext = context.getApplicationContext();
            ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("IBIMUYUCHANNEL");
        }catch (Exception e){
            e.printStackTrace();
        }

        return channel;
    }

    /**
     * Launches the intent parsed from closeIntent, if one is set, and then kills this app's own
     * process, so every activity of the app ends rather than just this one.
     */
    private void exitApp() {
        if(closeIntent != null && closeIntent.length() > 0)
        {
            try
            {
                Intent exitIntent = Intent.parseUri(closeIntent, 0);
                // Clears all four URI grant flags, so the parsed intent cannot hand read, write,
                // persistable or prefix URI permissions to its target.
                exitIntent.setFlags(exitIntent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(exitIntent, 0);
                // Starts the intent only when it resolves to an exported activity. Unresolved or
                // non-exported targets and parse errors are skipped, and the process is killed
                // either way.
                if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.exported) {
                    startActivity(exitIntent);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        try
        {
            Process.killProcess(Process.myPid());
        }catch (Exception e){

        }

    }

    /**
     * WebView with JavaScript, cookies and caching turned on. Its client hands non-http links to
     * other apps, it draws a progress bar over its top edge, and its download listener turns
     * downloads into a broadcast. Field initializers run right after super(context), so client and
     * downloadListener already exist when the constructor body binds them.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private class AdWebView extends WebView
    {
        /**
         * When true, network images are blocked while a page loads and allowed again once it
         * finishes; onCreate and both retry paths pass false.
         */
        protected boolean blockImages;
        /**
         * When set, the next finished page clears back history and then resets the flag.
         */
        protected boolean shouldClearHistory;
        protected Paint progressPaint;
        /**
         * When non-null, onDraw paints this bitmap centred on white in place of the page content.
         */
        protected Bitmap background;
        /**
         * Progress value drawn last, so the bar is painted only when the value has changed.
         */
        protected int lastProgress;
        protected String pendingUrl;
        /**
         * Latest load percentage reported by the chrome client, from 0 to 100.
         */
        protected int progress;
        protected float progressHeight;


        public AdWebView(Context context,boolean hardwareAccelerated,boolean needBlockImages) {
            super(context);

            this.configureSettings();
            this.configureCookies();
            this.bindClient();
            this.setupChromeClient();

            this.pendingUrl = "";
            // Bar height is 2/360 of the screen width; a 1080 px wide screen gives 1080 * 2 / 360
            // = 6 px.
            this.progressHeight = (float) getResources().getDisplayMetrics().widthPixels * 2.f / 360.f;
            this.progressPaint = new Paint();
            this.progressPaint.setColor(Color.parseColor("#fff45600"));
            if (!hardwareAccelerated) {
                // Software layer only when hardware acceleration is not wanted; every caller in
                // this class passes true, so this branch is not taken by them.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            this.blockImages = needBlockImages;
            this.setDownloadListener(downloadListener);
        }

        /**
         * Accepts cookies, including those for file-scheme urls. On API 21 and above it also
         * enables third-party cookies for this view through reflection, and any failure there
         * leaves the default setting.
         */
        protected void configureCookies() {
            CookieManager.setAcceptFileSchemeCookies(true);
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    Class<?> cookieManagerClass = CookieManager.getInstance().getClass();
                    // acceptThirdPartyCookies
                    Method acceptThirdPartyCookiesMethod = cookieManagerClass.getDeclaredMethod("setAcceptThirdPartyCookies", WebView.class, boolean.class);
                    acceptThirdPartyCookiesMethod.setAccessible(true);
                    acceptThirdPartyCookiesMethod.invoke(CookieManager.getInstance(), this, true);
                } catch (Throwable th) {
                }
            }
        }

        /**
         * Called from onPageStarted; turns off network images for the page when blockImages is
         * set.
         */
        protected void onPageStartHook(WebView view, String url, Bitmap favicon) {
            if (this.blockImages) {
                view.getSettings().setBlockNetworkImage(true);
            }
        }

        /**
         * Empty hook that doUpdateVisitedHistory calls for each visited url.
         */
        protected void onVisitedUrl(String url) {
        }

        /**
         * Lets the WebView fetch any url starting with "http" (which includes https) by returning
         * false. Other urls are parsed as intent URIs and launched when some activity resolves
         * them. It returns true for every non-http url, whether or not the launch worked, so such
         * urls never load inside the page. Example: "tel:123" with a dialer installed opens the
         * dialer, while a scheme nothing resolves is dropped.
         */
        protected boolean shouldOverrideLoad(WebView webView, String url) {
            if (url.startsWith("http")) {
                return false;
            }

            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (MActivity.this.getPackageManager().resolveActivity(intent, 0) != null) {
                    // Adding CATEGORY_BROWSABLE and clearing component and selector limit the
                    // launch to activities that accept browsable links, rather than an exact
                    // target named inside an intent: url.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.putExtra("disable_url_override", true);

                    try {
                        // A false result from startActivityIfNeeded, or an exception, falls
                        // through to the final return true, so the url is still kept out of the
                        // WebView.
                        if (MActivity.this.startActivityIfNeeded(intent, -1))
                        {
                            return true;
                        }
                    } catch (Exception e) {
                        Log.d("Ads","MActivity startActivity catch " + e.getMessage() + ", url=" + url);
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.d("Ads","MActivity onOverrideUrlLoading for " + url + " catch " + e.getMessage());
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Turns on JavaScript, DOM storage, form data, the app cache and databases, allows file
         * access but not from file urls, uses a wide viewport with zoom controls, and disables
         * multiple windows.
         */
        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        protected void configureSettings() {
            WebSettings settings = getSettings();

            settings.setJavaScriptEnabled(true);

            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setSaveFormData(true);

            // App cache limit is 1024 * 1024 * 20 = 20,971,520 bytes.
            settings.setAppCacheMaxSize(1024 * 1024 * 20);

            // Private app directory named "cache", created if missing; it serves as both the app
            // cache path and the database path.
            String cachePath = getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            settings.setAppCachePath(cachePath);

            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(cachePath);
            settings.setAllowFileAccess(true);

            settings.setAllowFileAccessFromFileURLs(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(true);
            settings.setSupportMultipleWindows(false);
            // On API 21 and above, mixed content is set to compatibility mode through reflection;
            // any failure leaves the WebView default.
            if (Build.VERSION.SDK_INT >= 21)
            {
                // mixedContentMode
                try {
                    Method mixedContentModeMethod = WebSettings.class.getDeclaredMethod("setMixedContentMode", int.class);
                    mixedContentModeMethod.setAccessible(true);
                    mixedContentModeMethod.invoke(settings, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                } catch (Throwable th) {
                }
            }
        }

        /**
         * Runs from onPageFinished: it allows network images again when they were blocked and
         * performs one pending history clear.
         */
        protected void onPageDone(WebView view, String url) {
            if (this.blockImages) {
                view.getSettings().setBlockNetworkImage(false);
            }
            if (this.shouldClearHistory) {
                view.clearHistory();
                this.shouldClearHistory = false;
            }
        }

        /**
         * Routes page start, finish and history callbacks to the hooks above. It resends form
         * resubmissions, answers HTTP auth only from stored credentials, cancels loads on SSL
         * errors, follows too many redirects and keeps key events away from the page.
         */
        private WebViewClient client = new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                onVisitedUrl(url);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                Log.e("Ads","MActivity:onFormResubmission()");
                if (resend != null) {
                    resend.sendToTarget();
                }
            }

            public void onPageFinished(WebView webView, String url) {
                onPageDone(webView, url);
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                onPageStartHook(webView, url, favicon);
            }

            // Older error callback; it only logs, so the WebView still shows its own error page.
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.e("Ads","MActivity:onReceivedError(), description=" + description + ",failingUrl=" + failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                Log.e("Ads","MActivity:onReceivedHttpAuthRequest(), host=" + host + ",realm=" + realm);
                String username = null;
                String password = null;

                // Credentials come only from the WebView's saved store, and only when the handler
                // allows reuse; proceed is called only when both name and password are found.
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
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                Log.e("Ads","MActivity:onFormResubmission(), realm=" + realm + ",account=" + account + ",args=" + args);
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e("Ads","MActivity:onReceivedSslError(), error=" + (error != null ? error.getUrl() : ""));
                if (handler != null) {
                    // Any SSL error cancels the load of that resource.
                    handler.cancel();
                }
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                Log.e("Ads","MActivity:onTooManyRedirects()");
                // Tells the WebView to keep following redirects instead of stopping.
                continueMsg.sendToTarget();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Returning true keeps key events from the WebView, so keys such as back reach the
                // activity's onKeyDown.
                return true;
            }

            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return shouldOverrideLoad(webView, url);
            }
        };

        protected void bindClient() {
            this.setWebViewClient(this.client);
        }

        /**
         * Stores each progress value for onDraw. When the app cache hits its quota, the cache is
         * cleared, disk files included, and the quota updater is not called.
         */
        protected void setupChromeClient() {
            this.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int newProgress) {
                    progress = newProgress;
                }

                @Override
                public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                    clearCache(true);
                }
            });
        }

        /**
         * Stops loading and clears history before the view leaves its window; errors are ignored
         * so that the superclass call still runs.
         */
        @Override
        protected void onDetachedFromWindow()
        {
            try
            {
                stopLoading();
                clearHistory();
            }catch (Exception e){
            }
            super.onDetachedFromWindow();
        }

        /**
         * Draws the centred background bitmap if one is set. Otherwise it draws the page and then
         * the progress bar, but only when progress differs from the last drawn value and is not
         * 100. Example: width 1080 and progress 40 give a bar 40 * 1080 / 100 = 432 px wide and
         * progressHeight tall. Because lastProgress is updated, a redraw with no new progress
         * draws no bar.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (this.background != null) {
                canvas.drawColor(Color.WHITE);
                // Offsets use integer division, so a 100 px bitmap in a 1081 px wide view starts
                // at x = 490.
                canvas.drawBitmap(this.background,
                        (getWidth() - this.background.getWidth()) / 2,
                        (getHeight() - this.background.getHeight()) / 2, null);
            } else {
                super.onDraw(canvas);
                if ((this.progress != this.lastProgress) &&
                        (this.progress != 100)) {
                    canvas.drawRect(0.0F, 0.0F, this.progress * getMeasuredWidth() / 100, this.progressHeight, this.progressPaint);
                    this.lastProgress = this.progress;
                }
            }
        }

        /**
         * Turns each download into a broadcast with action com.android.oad.DOWNLOAD_OAD_TASK.
         * Title, desc and adid fall back to empty strings, and each url list is added only when it
         * is non-empty. Failures are logged and the download is not retried.
         */
        protected DownloadListener downloadListener = new DownloadListener(){
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
                Log.i("Ads","MActivity:onDownloadStart(), url=" + url);
                try
                {
                    Intent intent = new Intent("com.android.oad.DOWNLOAD_OAD_TASK");
                    intent.putExtra("url", url);
                    intent.putExtra("title", title != null ? title : "");
                    intent.putExtra("desc", desc != null ? desc : "");
                    intent.putExtra("adid", adId != null ? adId : "");
                    if(downloadUrls != null && downloadUrls.size() >0)
                        intent.putStringArrayListExtra("downloadurls",downloadUrls);
                    if(installUrls != null && installUrls.size() >0)
                        intent.putStringArrayListExtra("installurls",installUrls);
                    if(activeUrls != null && activeUrls.size() >0)
                        intent.putStringArrayListExtra("activeurls",activeUrls);
                    if(openUrls != null && openUrls.size() >0)
                        intent.putStringArrayListExtra("openurls",openUrls);
                    // Receivers in apps that are in the stopped state are not woken for this
                    // broadcast.
                    intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);

                    getContext().sendBroadcast(intent);
                    Log.i("Ads","MActivity:onDownloadStart(), send to download manager success");
                } catch (Exception e){
                    Log.e("Ads","MActivity:onDownloadStart() catch " + e.getMessage());
                    e.printStackTrace();
                }


            }

        };
    }

    /**
     * True only when the active network is available and is Wi-Fi or mobile. No network, other
     * types such as Ethernet, or any exception give false.
     */
    private static boolean isNetworkAvailable(Context context)
    {
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isAvailable())
            {
                return false;
            }
            else
            {
                if ((activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
                        || (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE))
                {
                    return true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Builds the nav bar and then, for an ACTION_VIEW intent with a non-empty url, either the web
     * view or the offline status view with its two retry paths. Any exception during setup leaves
     * through exitApp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("Ads", "MActivity:onCreate()");

        try
        {
            Intent startingIntent = getIntent();

            // The no-title feature has to be requested before setContentView; asking later throws,
            // which the outer catch turns into exitApp.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            rootLayout = new FrameLayout(this);
            rootLayout.setBackgroundColor(Color.WHITE);
            setContentView(rootLayout);

            channel = readChannel(this);
            if(channel == null)
                channel = "";

            this.navBar = new NavBar(this);
            int barHeight = navBar.getBarHeight();
            // The nav bar sits at the top; the web view and the status view use a top margin of
            // barHeight so they start below it.
            rootLayout.addView(this.navBar, ViewGroup.LayoutParams.MATCH_PARENT, barHeight);

            String action = startingIntent.getAction();
            String urlExtra = null;
            // Only ACTION_VIEW intents are read; any other action leaves the screen with just the
            // nav bar.
            if (action != null && Intent.ACTION_VIEW.equals(action)) {

                urlExtra = startingIntent.getStringExtra("url");
                title = startingIntent.getStringExtra("title");
                desc = startingIntent.getStringExtra("body");
                closeIntent = startingIntent.getStringExtra("closeintent");

                // An empty or missing url is only logged, so no web view or status view is ever
                // built.
                if (urlExtra == null || urlExtra.length() <=0) {
                    Log.e("Ads","MActivity: onCreate(), url is null");
                } else{
                    url = urlExtra;
                    adId = startingIntent.getStringExtra("adid");
                    downloadUrls = startingIntent.getStringArrayListExtra("downloadurls");
                    installUrls = startingIntent.getStringArrayListExtra("installurls");
                    activeUrls = startingIntent.getStringArrayListExtra("activeurls");
                    openUrls = startingIntent.getStringArrayListExtra("openurls");

                    if (isNetworkAvailable(this)) {
                        webView = new AdWebView(this, true,false);

                        // Text starting with "http" is fetched as a url. Anything else is treated
                        // as HTML: its UTF-8 bytes are base64-encoded without '=' padding and
                        // passed to loadData with the "base64" encoding.
                        if(urlExtra.startsWith("http"))
                        {
                            webView.loadUrl(urlExtra);
                        }else{
                            webView.loadData(Base64.encodeToString(urlExtra.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),"text/html; charset=UTF-8","base64");
                        }

                        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        viewParams.topMargin = barHeight;
                        rootLayout.addView(webView, viewParams);
                    } else {


                        // Offline path: a status message fills the space under the bar until a tap
                        // or a connectivity broadcast finds a network.
                        errorView = new StatusTextView(this);
                        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        textParams.topMargin = barHeight;
                        rootLayout.addView(errorView, textParams);
                        // A Chinese message is chosen when the locale's language code is "zh", and
                        // the English text otherwise.
                        String statusText = getResources().getConfiguration().locale.getLanguage()
                                .equalsIgnoreCase("zh") ? "\u8930\u64b3\u58a0\u7f03\u6220\u7cb6\u6d93\u5d85\u5f72\u9422\ufffd!" : "Current network unavailable!";
                        errorView.setText(statusText);
                        // A tap builds the web view only when a url is known, no web view exists
                        // yet, a network is present and the activity is resumed. It then removes
                        // the status view, so later taps do nothing.
                        errorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(url != null && webView == null)
                                {
                                    if(isNetworkAvailable(MActivity.this)) {
                                        if (resumed) {
                                            webView = new AdWebView(MActivity.this, true, false);

                                            if(url.startsWith("http"))
                                            {
                                                webView.loadUrl(url);
                                            }else{
                                                webView.loadData(Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),"text/html; charset=UTF-8","base64");
                                            }

                                            FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.MATCH_PARENT);
                                            viewParams.topMargin = barHeight;
                                            rootLayout.addView(webView, viewParams);
                                            if(errorView != null)
                                            {
                                                rootLayout.removeView(errorView);
                                                errorView = null;
                                            }
                                        }
                                    }

                                }
                            }
                        });

                        // register broadcast receiver
                        if (this.receiver == null) {
                            // On each connectivity change, this does the same work as the tap
                            // handler. While the activity is not resumed but a network is present,
                            // it only changes the status text to a tap-to-refresh message in
                            // Chinese or English.
                            this.receiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    if(url != null && webView == null)
                                    {
                                        if(isNetworkAvailable(MActivity.this)) {
                                            if (resumed) {
                                                webView = new AdWebView(MActivity.this, true, false);

                                                if(url.startsWith("http"))
                                                {
                                                    webView.loadUrl(url);
                                                }else{
                                                    webView.loadData(Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),"text/html; charset=UTF-8","base64");
                                                }

                                                FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                                viewParams.topMargin = barHeight;
                                                rootLayout.addView(webView, viewParams);
                                                if(errorView != null)
                                                {
                                                    rootLayout.removeView(errorView);
                                                    errorView = null;
                                                }
                                            } else {
                                                if(errorView != null){
                                                    String statusText = context.getResources().getConfiguration().locale.getLanguage()
                                                            .equalsIgnoreCase("zh") ? "\u9410\u7470\u56ae\u9352\u950b\u67ca!" : "Click to refresh!";
                                                    errorView.setText(statusText);
                                                }

                                            }
                                        }
                                    }
                                }
                            };
                            // If registration throws, the error is ignored and tapping the status
                            // view is the only way to retry.
                            IntentFilter  filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                            try {
                                registerReceiver(this.receiver, filter);
                            } catch (Exception e) {// ignore
                            }
                        }
                    }
                    Log.d("Ads","MActivity: onCreate(), load url:" + urlExtra);
                }
            } else {
                Log.e("Ads","MActivity: onCreate(), action not ACTION_VIEW");
            }
        }catch (Exception e){
            e.printStackTrace();
            exitApp();
        }


    }

    /**
     * Stops loading, clears the in-memory cache (false keeps disk files) and hides the web view.
     * It destroys the view on the main looper after the zoom-controls timeout plus 50 ms, then
     * empties the root layout. After that it unregisters the connectivity receiver if one is
     * registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null)
        {
            try
            {
                webView.getSettings().setBuiltInZoomControls(true);
                webView.stopLoading();
                webView.clearCache(false);
                webView.setVisibility(View.GONE);

                long delay = ViewConfiguration.getZoomControlsTimeout();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run()
                    {
                        // Runs after the activity is already destroyed; webView is set to null
                        // only after destroy and view removal.
                        webView.destroy();
                        rootLayout.removeAllViews();
                        webView = null;
                    }
                }, delay + 50);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // unregister receiver
        try {
            if (receiver != null) {
                unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        } catch (Exception e) {// ignore
        }

    }


    /**
     * Back is consumed whenever the web view exists and goes to handleBack; without a web view the
     * default handling finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                handleBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads the page only when a web view exists, so a new intent arriving while offline is
     * ignored. A non-empty url extra replaces the stored url, otherwise the current url is loaded
     * again. History is cleared first and the same http-or-HTML rule as onCreate picks the load
     * method.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        Log.d("Ads","MActivity:onNewIntent()");

        if(webView != null)
        {
            String urlExtra = newIntent.getStringExtra("url");
            if (urlExtra != null && urlExtra.length() > 0)
                url = urlExtra;
            webView.clearHistory();
            if(url.startsWith("http"))
            {
                webView.loadUrl(url);
            }else{
                webView.loadData(Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),"text/html; charset=UTF-8","base64");
            }
            Log.d("Ads","MActivity: onNewIntent(), load url:" + urlExtra);
        }

    }

    /**
     * Clears resumed and pauses the web view, which stops timers and JavaScript work that the
     * WebView pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (webView != null)
            webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (webView != null)
            webView.onResume();
    }

    /**
     * Clears resumed again so the retry paths do not build a web view while the activity is
     * stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Top bar, 42 dp high. Back sits at the left, close sits one button width to its right,
     * refresh is at the right edge, and a 1 px divider runs along the bottom. Example: density 3
     * gives a 126 px bar and buttons 120 px wide by 126 px high with 27 px vertical padding.
     */
    private class NavBar extends FrameLayout {
        private ImageView backButton;
        private ImageView refreshButton;
        private ImageView closeButton;

        private int buttonWidth = 0;
        private int buttonHeight = 0;
        private int leftPadding = 0;
        private int rightPadding = 0;
        private int verticalPadding = 0;
        private int barHeight = 0;
        private Paint dividerPaint;
        /**
         * Black at alpha 0x20, that is 32 out of 255, about 12.5% opacity.
         */
        private int dividerColor = 0x20000000;
        private float density = 1.f;

        public NavBar(Context context){
            super(context);

            Resources resources = context.getResources();
            density = resources.getDisplayMetrics().density;

            // All sizes are dp values times density, truncated to whole pixels.
            this.barHeight = (int)(density * 42);
            this.buttonWidth = (int)(density * 40);
            this.buttonHeight = (int)(density * 42);
            this.leftPadding = (int)(density * 8);
            this.rightPadding = (int)(density * 8);

            this.verticalPadding = (int)(density * 9);
            this.setPadding(leftPadding, 0, rightPadding, 0);

            // Icons are looked up by drawable names "back", "close" and "refrush"; a missing name
            // gives id 0, and the button then shows no image.
            int backId = resources.getIdentifier("back", "drawable", context.getPackageName());

            this.backButton  = new ImageView(context);
            this.backButton.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
            this.backButton.setImageResource(backId);
            this.backButton.setScaleType(ImageView.ScaleType.FIT_XY);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBack();
                }
            });
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
            buttonParams.gravity = Gravity.CENTER_VERTICAL;
            this.addView(this.backButton, buttonParams);


            int closeId = resources.getIdentifier("close", "drawable", context.getPackageName());
            this.closeButton = new ImageView(context);
            this.closeButton.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
            this.closeButton.setImageResource(closeId);
            this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitApp();
                }
            });
            buttonParams = new FrameLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
            buttonParams.gravity = Gravity.CENTER_VERTICAL;
            // The left margin of one button width places close directly after back, since both use
            // the same width.
            buttonParams.leftMargin = this.buttonWidth;
            this.addView(this.closeButton, buttonParams);



            int refreshId = resources.getIdentifier("refrush", "drawable", context.getPackageName());

            this.refreshButton = new ImageView(context);
            this.refreshButton.setImageResource(refreshId);
            this.refreshButton.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
            this.refreshButton.setScaleType(ImageView.ScaleType.FIT_XY);
            this.refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(webView != null)
                        webView.reload();
                }
            });
            buttonParams = new FrameLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
            // The RIGHT gravity places refresh at the right edge, inside the bar's right padding.
            buttonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            this.addView(this.refreshButton, buttonParams);


            this.dividerPaint = new Paint();
            this.dividerPaint.setColor(this.dividerColor);
            this.dividerPaint.setAntiAlias(true);
        }

        /**
         * onCreate uses this height for the bar and as the top margin of the content below it.
         */
        public int getBarHeight(){
            return this.barHeight;
        }

        @Override
        protected void dispatchDraw(Canvas canvas){
            super.dispatchDraw(canvas);

            int width = this.getWidth();
            // Subtracting 1 puts the divider on the last pixel row, so the bar's own bounds do not
            // clip it.
            float height = this.getHeight() - 1;
            canvas.drawLine(0.f, height, width, height, this.dividerPaint);
        }
    }

    /**
     * Centred 12 sp status text in black at alpha 0x89 (137 of 255, about 54%), used for the
     * offline messages.
     */
    private class StatusTextView extends TextView {

        public StatusTextView(Context context){
            super(context);
            this.setTextColor(0x89000000);
            this.setTextSize(12f);
            this.setGravity(Gravity.CENTER);
        }

    }
    
}
