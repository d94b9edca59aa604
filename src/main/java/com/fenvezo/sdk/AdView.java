/*
 * Wraps the SDK's ad formats in one RelativeLayout. The constructor reads the AdSize value and
 * builds the matching controller; video is built later, in setListener. Public show and close
 * methods check adSize before forwarding to that controller, and onWindowVisibilityChanged and
 * onDestroyAd drive each controller's refresh, playback and teardown. Static setters push app-wide
 * settings into RequestBuilder, AdUtil, PrefsStore and shared preferences, while preLoad and setUa
 * prepare the user agent and the config cache. The static appContext is overwritten by preLoad and
 * by every constructor, so static calls use the context supplied last.
 */
package com.fenvezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.core.AdInterstitialView;
import com.fenvezo.sdk.core.BannerView2;
import com.fenvezo.sdk.core.FloatAdController;
import com.fenvezo.sdk.core.InterstitialAdView;
import com.fenvezo.sdk.core.NativeBannerView;
import com.fenvezo.sdk.core.NativeSplashView;
import com.fenvezo.sdk.core.SplashAdView;
import com.fenvezo.sdk.core.VideoAd;
import com.fenvezo.sdk.util.AdCache;
import com.fenvezo.sdk.util.AdConfig;
import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.LogQueue;
import com.fenvezo.sdk.util.LogWriter;
import com.fenvezo.sdk.util.PrefsStore;
import com.fenvezo.sdk.util.RequestBuilder;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Each instance serves one ad kind: adSize decides which controller field below gets built, and
 * the other controller fields stay null.
 */
public final class AdView extends RelativeLayout {

    // constants
    public static final float HEIGHT_FACTOR = 0.15f;

    /**
     * Shared by all instances and static methods, so it holds whichever context was set last.
     * setFileProviderAuthority and setJsAdId do nothing while it is null, and setDebug passes it
     * on even when null.
     */
    private static Context appContext = null;
    /**
     * Starts false, is cleared again by each preLoad and is set to true only on preLoad's early
     * return when no id is found. setAppId requests configs only while it is true, so it fetches
     * what that preLoad could not.
     */
    private static boolean initialized = false;
    /**
     * Last touch-down and touch-up points in view pixels, written by dispatchTouchEvent and read
     * by the two coordinate reporters; they stay 0 until the first touch.
     */
    double downX, downY, upX, upY;
    /**
     * Show types for showInterstialAd and showInterstialAdByPopup; larger positive values are
     * clamped to 3 before use.
     */
    public final static int INTERSTIALAD_SHOW_TYPE1 = 1;
    public final static int INTERSTIALAD_SHOW_TYPE2 = 2;
    public final static int INTERSTIALAD_SHOW_TYPE3 = 3;

    /**
     * Values for showNativeInterstialAd: the three picture types pass the value itself to
     * showWithMode, each other constant picks its own show method, and an unknown positive value
     * falls back to showPopup.
     */
    public final static int NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1 = 100;//纯图
    public final static int NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2 = 101;
    public final static int NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3 = 102;
    public final static int NATIVEINTERSTIALAD_TYPE_DETAILED1 = 103;//原生
    public final static int NATIVEINTERSTIALAD_TYPE_DETAILED2 = 104;
    public final static int NATIVEINTERSTIALAD_TYPE_DETAILED3 = 105;
    public final static int NATIVEINTERSTIALAD_TYPE_DETAILED4 = 106;
    public final static int NATIVEINTERSTIALAD_TYPE_DETAILED5 = 107;
    public final static int NATIVEINTERSTIALAD_TYPE_DETAILED6 = 108;
    public final static int NATIVEINTERSTIALAD_TYPE_BANNER = 109;//横幅


    /**
     * Static main-thread handler shared by all instances: setUa posts the user-agent fetch on it,
     * and writeJsLog schedules the log write task on it.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When run, it checks every 5 seconds on mHandler until both the log writer and the log queue
     * are empty, then stops the writer. Removing the task before reposting keeps at most one
     * pending copy. If appContext is null, the exception is logged and the task is not reposted.
     */
    Runnable logCleanupTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (LogWriter.getInstance(appContext.getApplicationContext()).isEmpty() &&
                        LogQueue.getInstance().isEmpty()) {
                    LogWriter.getInstance(appContext.getApplicationContext()).stop();
                    AdLog.warn("FenveZo write runable has removed now!!");
                } else {
                    mHandler.removeCallbacks(this);
                    mHandler.postDelayed(this, 5000);
                }
            } catch (Exception e) {
                AdLog.error(e);
            }
        }
    };

    private AdViewListener listener;
    /**
     * Static, so setBannerClose changes it for every view at once.
     */
    public static boolean canClose;
    /**
     * Only while this is true does writeJsLog queue entries and start the log writer.
     */
    public static boolean logSwitch = false;// 日志开关默认是关闭的
    private static String proxyPackName = "com.fenvezo.sdk";
    /**
     * Formats the time field of each writeJsLog entry as year-month-day hours:minutes:seconds, in
     * the default time zone.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    long startTime = System.currentTimeMillis();

    /**
     * Per-instance main-thread handler for the banner switch task and the native banner refresh
     * task; onDestroyAd clears every message on it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    private AdInterstitialView nativeInterstitialAd;
    private InterstitialAdView interstitialAd;
    private SplashAdView splashAd;
    private NativeSplashView customAd;
    private BannerView2 bannerAd;
    private FloatAdController floatAd;
    private NativeBannerView feedAd;
    /**
     * Banner sizing inputs read by setLayoutParams; a value of 0 means not set.
     */
    private int splashDuration = 0;
    private int bannerWidth = 0;
    private int bannerMaxWidth = 0;
    private int bannerMaxHeight = 0;
    private String adId;
    /**
     * Integer value of the AdSize given to the constructor, which most instance methods branch on:
     * 1 banner, 2 splash, 3 interstitial, 5 float, 6 video, 7 native banner, 8 native
     * interstitial, 9 custom splash. Unlisted values build a native banner.
     */
    public int adSize;
    /**
     * Kept only for float views (adSize 5); the private getter and setter ignore it for every
     * other size.
     */
    private AdTypeMarker clickListener = null;

    /**
     * Created by setListener rather than by the constructor, and only for adSize 6.
     */
    private VideoAd videoAd;

    @SuppressWarnings("WeakerAccess")
    public static void setAppPkgName(String pkt) {
        RequestBuilder.appPackageName = pkt;
    }

    public static void setVersionName(String versionName) {
        RequestBuilder.appVersion = versionName;
    }

    public static void setVersionCode(int versionCode) {
        RequestBuilder.appVersionCode = versionCode;

    }

    /**
     * The authority is stored only once a context is known from preLoad or a constructor; before
     * that the call has no effect.
     */
    public static void setFileProviderAuthority(String authority) {
        if (appContext != null) {
            PrefsStore.setAuthority(appContext, authority);
        }
    }

    private static void initUserAgent(final Context context) {
        setUa(context);
    }

    /**
     * The channel id is stored at once, while the user-agent fetch that setUa schedules runs about
     * 200 ms later on the main thread.
     */
    private static void initSdk(final Context context, String channelId) {
        setUa(context);
        RequestBuilder.setChannelId(context, channelId);
    }

    /**
     * 设置是否以静默的形式安装
     */
    public static void setAutoInstall(boolean slienceInstall) {
        // Static flag in AdUtil, so it applies to all ad views at once.
        AdUtil.silentInstallEnabled = slienceInstall;
    }

    public static void setShowDownDialog(boolean showDownDialog) {
        AdUtil.showDownDialog = showDownDialog;
    }

    /**
     * Records the context, schedules the user-agent fetch and, when an id is found, asks AdCache
     * for the app config and the content config. The id is RequestBuilder's app id unless that
     * reads "Unknown"; otherwise it is the stored fenvezo id from AdUtil. Any exception is logged,
     * not thrown.
     */
    public static void preLoad(Context context) {
        try {

            AdLog.warn("preLoad init");
            appContext = context;
            initUserAgent(context);
            initialized = false;
            String fenvezoAppSidOrId = "";
            if (!"Unknown".equals(RequestBuilder.getAppId(context))) {
                fenvezoAppSidOrId = RequestBuilder.getAppId(context);
            } else if (AdUtil.isNotEmpty(AdUtil.getFenvezoId(context))) {
                fenvezoAppSidOrId = AdUtil.getFenvezoId(context);
            }
            // Neither an app id (anything other than "Unknown") nor a stored fenvezo id is
            // available, so no config can be requested yet.
            if (!AdUtil.isNotEmpty(fenvezoAppSidOrId)) {
                initialized = true;
                return;
            }
            // 自动加载SDK资源
            AdCache.requestAppConfig(context, fenvezoAppSidOrId);
            AdCache.requestContentAdConfig(context, fenvezoAppSidOrId);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * Each call starts a new HandlerThread that waits 200 ms and then posts fetchUserAgent to the
     * main thread. That matters because the WebView path in fetchUserAgent needs the UI thread.
     * The posted task quits the background thread after the fetch.
     */
    private static void setUa(final Context context) {
        HandlerThread mHandlerThread = new HandlerThread("getUA");
        mHandlerThread.start();
        Handler mgetUAHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                fetchUserAgent(context);
                                mHandlerThread.quit();
                            } catch (Exception e) {
                                AdLog.error(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    AdLog.error(e);
                }
            }
        };
        mgetUAHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Below API 17, the user agent comes from the settings of a throwaway WebView, which is
     * destroyed right after reading. From API 17, WebSettings.getDefaultUserAgent returns it
     * without a view. On any exception the http.agent system property is used instead, and the
     * result is saved through AdUtil either way.
     */
    private static void fetchUserAgent(final Context context) {
        String ua;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                WebView wv = new WebView(context);
                wv.layout(0, 0, 0, 0);
                WebSettings settings = wv.getSettings();
                ua = settings.getUserAgentString();
                wv.setVisibility(View.GONE);
                wv.stopLoading();
                wv.destroy();
            } else {
                ua = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
            AdLog.error(e);
            ua = System.getProperty("http.agent");
        }
        AdUtil.saveUserAgent(context, ua);
    }

    /**
     * AdView(渲染视图). 第三个参数传广告位id
     */
    public AdView(Context context, AdSize size, String id) {
        super(context);
        // Overwrites the shared static context, so static methods and every view's getMyContext
        // see this newest context.
        appContext = context;
        startTime = System.currentTimeMillis();

        // getValue gives the integer code that the switch below and the instance methods test.
        adSize = size.getValue();
        adId = id;

        // 初始化最大宽度的像素值
        bannerMaxWidth = RequestBuilder.getCurrentDisplayMetrics(context).heightPixels * 0;


        // A no-op listener is installed so getListener returns a usable object until setListener
        // replaces it.
        listener = new AdViewListener() {
            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClick(String arg0) {
            }

            @Override
            public void onAdFailed(String arg0) {
            }

            @Override
            public void onAdSwitch() {
            }
        };

        // Builds only the controller matching adSize. A failure is logged and leaves that field
        // null, and later methods check for null. The float, interstitial and native interstitial
        // branches cast the context to Activity, so any other context throws there. The default
        // branch builds a native banner outside a try, so its exceptions reach the caller.
        switch (adSize) {
            case 1: // 横幅
                try {
                    bannerAd = new BannerView2(this, adId);
                } catch (Exception e) {
                    AdLog.error(e);
                }
                break;
            case 5: // 悬浮
                try {
                    floatAd = new FloatAdController((Activity) context, this,
                            adId);
                } catch (Exception e) {
                    AdLog.error(e);
                }
                break;
            case 3: // 插屏
                try {
                    interstitialAd = new InterstitialAdView((Activity) context,
                            this, adId);
                } catch (Exception e) {
                    AdLog.error(e);
                }
                break;
            case 7: // 原生横幅
                try {
                    feedAd = new NativeBannerView(this, adId);
                } catch (Exception e) {
                    AdLog.error(e);
                }
                break;
            case 2: // 开屏
                try {
                    splashAd = new SplashAdView(context, this, adId);
                } catch (Exception e) {
                    AdLog.error(e);
                }
                break;
            case 6: // 视频，在 setListener 中创建
                break;

            case 9: // 自定义开屏
                try {
                    customAd = new NativeSplashView(context, this, id);
                } catch (Exception e) {
                    AdLog.error(e);
                }
                break;
            case 8: // 原生插屏
                try {
                    nativeInterstitialAd = new AdInterstitialView((Activity) context, this, id);
                } catch (Exception e) {
                    AdLog.error(e);
                }
                break;
            default:
                feedAd = new NativeBannerView(this, adId);
                break;
        }

        requestFocus();
        setEnabled(true);

        // The same sync runs after each successful interstitial and native interstitial show call.
        AdUtil.syncFenvezoId(context);
    }

    /**
     * 获取 js 广告的请求参数
     */
    public static String getJSRequest(Context context, String fenvezoAppSidOrId, String adsId, int type) {
        // A null result from RequestBuilder becomes an empty string, so callers always receive a
        // String.
        JSONObject json = RequestBuilder.buildSlotRequestWithFallback(context, 4, fenvezoAppSidOrId, adsId, type);
        if (json == null) {
            return "";
        }
        return json.toString();
    }

    /**
     * Slot settings are kept by RequestBuilder per slot id; errors are logged, not thrown.
     */
    public static void setAdCapacity(String slotId, int capacity) {
        try {
            RequestBuilder.setCapacity(slotId, capacity);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    public static void setAdSize(String slotId, int width, int height) {
        try {
            RequestBuilder.setAdSize(slotId, width, height);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    public static void setAdType(String slotId, int type) {
        try {
            RequestBuilder.setAdType(slotId, type);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    public static String getProxyPackName() {
        return proxyPackName;
    }

    /**
     * Saves the id under adroiid in fenvezo_poly_config with commit, which writes synchronously,
     * and caches it in AdConfig. Configs are requested only when the last preLoad found no id.
     * Before any preLoad, initialized is false, so no request is made here and preLoad does it
     * later.
     */
    public static void setAppId(Context context, String fenvezoAppSidOrId) {
        SharedPreferences preferences = context.getSharedPreferences(
                "fenvezo_poly_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("adroiid", fenvezoAppSidOrId);
        ed.commit();

        if (initialized) {
            AdCache.requestAppConfig(context, fenvezoAppSidOrId);
            AdCache.requestContentAdConfig(context, fenvezoAppSidOrId);
        }

        AdConfig.cachedChannel = fenvezoAppSidOrId;
    }

    /**
     * Passes the shared context, which is null until preLoad or a constructor has run; any
     * exception that causes is logged.
     */
    public static void setDebug(boolean isDebug) {
        try {
            PrefsStore.setDebugEnabled(appContext, isDebug);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    public static void setBannerClose(boolean flag) {
        canClose = flag;
    }

    // 任意位置进行关闭开屏广告
    public void closeSplashAd() {
        // The constructor builds at most one of the two splash controllers, so at most one dismiss
        // runs; for other sizes both are null and nothing happens.
        if (splashAd != null) {
            splashAd.dismiss();
        } else if (customAd != null) {
            customAd.dismiss();
        }
    }

    /**
     * 设置插屏广告倒计时(s)，小于等于0时关闭倒计时
     *
     * @param interstialAdCountDown 倒计时(s)
     */
    public static void setInterstialAdCountDown(int interstialAdCountDown) {

        // The same seconds go to both interstitial controllers as static values, affecting every
        // later interstitial. A value of 0 or less hides the countdown but keeps the seconds set
        // earlier.
        if (interstialAdCountDown > 0) {
            AdInterstitialView.defaultCountdown = interstialAdCountDown;
            AdInterstitialView.showCountdownText = true;
            InterstitialAdView.defaultCountdownSeconds = interstialAdCountDown;
            InterstitialAdView.countdownVisible = true;
        } else {
            AdInterstitialView.showCountdownText = false;
            InterstitialAdView.countdownVisible = false;
        }
    }



    /**
     * Merges slot ids into one JSON object stored under fenvezo_jsslotid. The saved object is
     * loaded, or an empty one if it does not parse, and the entry for this size is replaced by a
     * string holding a JSON map from type number to slot id. For example, size 1 with {2: "a"}
     * stores fenvezo_jsslotid_banner as the string {"2":"a"}. Sizes other than 1 to 4 change no
     * entry but still save the app id. Nothing happens while appContext is null.
     */
    public static void setJsAdId(AdSize size, String appId, Map<Integer, String> slotMaps) {

        try {
            if (appContext != null) {
                SharedPreferences preferences = appContext.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
                JSONObject slotsIds = new JSONObject();
                String jsonString = preferences.getString("fenvezo_jsslotid", "");
                if (!"".equals(jsonString)) {
                    try {
                        slotsIds = new JSONObject(jsonString);
                    } catch (Exception e) {
                        slotsIds = new JSONObject();
                    }
                }

                // A null slotMaps throws here; the catch below logs it and nothing is saved. A
                // null slot id leaves that type out, because JSONObject.put with a null value
                // removes the key.
                Set<Integer> set = slotMaps.keySet();
                JSONObject type2adsids = new JSONObject();
                for (int adType : set) {
                    type2adsids.put(String.valueOf(adType), slotMaps.get(adType));
                }

                switch (size.getValue()) {
                    case 1:
                        slotsIds.put("fenvezo_jsslotid_banner", type2adsids.toString());
                        break;
                    case 3:
                        slotsIds.put("fenvezo_jsslotid_interstial", type2adsids.toString());
                        break;
                    case 4:
                        slotsIds.put("fenvezo_jsslotid_native", type2adsids.toString());
                        break;
                    case 2:
                        slotsIds.put("fenvezo_jsslotid_splash", type2adsids.toString());
                        break;
                    default:
                        break;
                }
                SharedPreferences.Editor ed = preferences.edit();
                ed.putString("fenvezo_jsappid", appId);
                ed.putString("fenvezo_jsslotid", slotsIds.toString());
                ed.commit();
            }
        } catch (Exception e) {
            AdLog.error(e);

        }


    }

    // 开关
    public static void setLogSwitch(boolean logSwitch) {
        AdView.logSwitch = logSwitch;
    }

    /**
     * Decodes the URL-encoded response and turns tabs and line breaks into spaces. Only when
     * logSwitch is on does it queue one JSON entry with time, type, request and parsed response;
     * an empty response is logged as an empty object. The first queued entry starts the LogWriter
     * on its own thread and schedules AdUtil.WriteTask on the shared handler 5 seconds later.
     */
    public static void writeJsLog(Context context, String req, String rsp) {
        try {

            // Decoding runs before the logSwitch check, so a null or malformed rsp is caught and
            // logged as an error even with logging off.
            String response = URLDecoder.decode(rsp, "UTF-8");
            // 去除所有的回车和换行符号
            String resp = response.replaceAll("[\\t\\n\\r]", " ");

            if (logSwitch) {

                if (AdUtil.isNotEmpty(resp)) {
                    // 处理json数据
                    JSONObject json = new JSONObject();
                    // A response that is not valid JSON throws here, so that call queues nothing.
                    JSONObject temp = new JSONObject(resp);
                    json.put("time",
                            dateFormat.format(System.currentTimeMillis()))
                            .put("type", "JS广告")
                            .put("request json", req)
                            .put("response json", temp);

                    LogQueue.getInstance().enqueue(json.toString());
                } else {
                    JSONObject json = new JSONObject();
                    JSONObject temp = new JSONObject();
                    json.put("time",
                            dateFormat.format(System.currentTimeMillis()))
                            .put("type", "JS广告")
                            .put("request json", req)
                            .put("response json", temp);

                    LogQueue.getInstance().enqueue(json.toString());
                }

                // isCreated keeps a second writer thread from starting. The writer gets the
                // context argument, while WriteTask gets the shared appContext.
                if (!LogWriter.isCreated()) {
                    Thread thread = new Thread(LogWriter.getInstance(context
                            .getApplicationContext()));
                    thread.start();
                    handler.postDelayed(new AdUtil.WriteTask(appContext
                                    .getApplicationContext(), handler),
                            5000);
                }
            }

        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * Ignored unless this is a float view with a controller.
     */
    public void closeFloatView() {
        if (floatAd != null && adSize == 5) {
            floatAd.close();
        }
    }

    /**
     * For each interstitial controller that exists, a visible ad is closed with false, while one
     * not showing is only removed or closed. Each field is checked separately, although the
     * constructor builds at most one.
     */
    public void closePopAds() {
        try {
            if (interstitialAd != null) {
                if (interstitialAd.visible == true) {
                    interstitialAd.closeAd(false);
                } else {
                    interstitialAd.removeAd();
                }
            }
            if (nativeInterstitialAd != null) {
                if (nativeInterstitialAd.visible == true) {
                    nativeInterstitialAd.dismiss(false);
                } else {
                    nativeInterstitialAd.close();
                }
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    public void showFloatView() {
        if (floatAd != null && adSize == 5) {
            floatAd.show();
        }
    }

    /**
     * Works only for interstitial views (adSize 3) with a positive type. Types above 3 are
     * clamped, so 7 becomes 3, and 0 or a negative type logs an error. A missing controller is
     * logged only at debug level.
     */
    public void showInterstialAd(final int type) {

        String message;
        if (adSize != 3) {
            message = "only AdSize.InterstitialAd can use this method";
        } else {
            if (type > 0) {
                int finalType = type > 3 ? 3 : type;
                try {
                    if (interstitialAd != null) {
                        interstitialAd.showPopupAd(true, finalType);

                        AdUtil.syncFenvezoId(appContext);
                    } else {
                        AdLog.debug("other type can't show()");
                    }
                } catch (Exception e) {
                    AdLog.error(e);
                }
                return;
            } else {
                message = "the method parameter must > 0";
            }
        }

        AdLog.error(message);
    }

    /**
     * Same checks and clamping as showInterstialAd, but it calls showAd instead of showPopupAd and
     * logs a missing controller as an error.
     */
    public void showInterstialAdByPopup(final int type) {

        String message;
        if (adSize != 3) {
            message = "only AdSize.InterstitialAd can use this method";
        } else {
            if (type > 0) {
                int finalType = type > 3 ? 3 : type;
                try {
                    if (interstitialAd != null) {
                        interstitialAd.showAd(true, finalType);

                        AdUtil.syncFenvezoId(appContext);
                    } else {
                        AdLog.error("other type can't show()");
                    }
                } catch (Exception e) {
                    AdLog.error(e);
                }
                return;
            } else {
                message = "the method parameter must > 0";
            }
        }

        AdLog.error(message);
    }

    /**
     * @param type <p>
     *             for NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1
     *             <p>
     *             NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2
     *             <p>
     *             NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3
     *             <p>
     *             NATIVEINTERSTIALAD_TYPE_DETAILED1
     *             <p>
     *             NATIVEINTERSTIALAD_TYPE_DETAILED2
     *             <p>
     *             NATIVEINTERSTIALAD_TYPE_DETAILED3
     *             <p>
     *             NATIVEINTERSTIALAD_TYPE_DETAILED4
     *             <p>
     *             NATIVEINTERSTIALAD_TYPE_DETAILED5
     *             <p>
     *             NATIVEINTERSTIALAD_TYPE_DETAILED6
     *             <p>
     *             NATIVEINTERSTIALAD_TYPE_BANNER
     */
    public void showNativeInterstialAd(final int type) {
        // Accepted only for adSize 8 with a positive type. Each constant selects one display
        // method, and any other positive value, say 5, shows the popup form like DETAILED1.
        final String message;
        if (adSize != 8) {
            message = "only AdSize.NativeInterstial can use this method";
        } else {
            if (type > 0) {
                try {
                    if (nativeInterstitialAd != null) {
                        switch (type) {
                            case NATIVEINTERSTIALAD_TYPE_ONLYPICTURE1:
                            case NATIVEINTERSTIALAD_TYPE_ONLYPICTURE2:
                            case NATIVEINTERSTIALAD_TYPE_ONLYPICTURE3:
                                nativeInterstitialAd.showWithMode(true, type);
                                break;
                            case NATIVEINTERSTIALAD_TYPE_DETAILED1:
                                nativeInterstitialAd.showPopup(true);
                                break;
                            case NATIVEINTERSTIALAD_TYPE_DETAILED2:
                                nativeInterstitialAd.showImageOnly(true);
                                break;
                            case NATIVEINTERSTIALAD_TYPE_DETAILED3:
                                nativeInterstitialAd.showImageAd(true);
                                break;
                            case NATIVEINTERSTIALAD_TYPE_DETAILED4:
                                nativeInterstitialAd.showLogoAd(true);
                                break;
                            case NATIVEINTERSTIALAD_TYPE_DETAILED5:
                                nativeInterstitialAd.showDownAction(true);
                                break;
                            case NATIVEINTERSTIALAD_TYPE_DETAILED6:
                                nativeInterstitialAd.showTextAd(true);
                                break;
                            case NATIVEINTERSTIALAD_TYPE_BANNER:
                                nativeInterstitialAd.showBanner(true);
                                break;

                            default:
                                nativeInterstitialAd.showPopup(true);
                                break;
                        }

                        AdUtil.syncFenvezoId(appContext);

                    } else {
                        AdLog.error("other type can't show()");
                    }
                } catch (Exception e) {
                    AdLog.error(e);
                }
                return;
            } else {
                message = "the method parameter must > 0";
            }
        }
        AdLog.error(message);
    }

    /**
     * Both accessors are private and act only for float views: for other sizes the getter returns
     * null and the setter drops the value.
     */
    private AdTypeMarker getClickListener() {

        if (adSize == 5) {
            return clickListener;
        } else {
            return null;
        }
    }

    private void setOnClickListener(AdTypeMarker clickListener) {
        if (adSize == 5) {
            this.clickListener = clickListener;
        }
    }

    /**
     * Records coordinates relative to this view on down and up only, leaving moves and cancels
     * out, then dispatches as usual so children still receive the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 操作上报，上报绝对值坐标
     */
    public String getAbsoluteCoord() {
        // Coordinates are truncated to int and stored as strings. Before any touch all four are 0,
        // and a down without a later up keeps the previous up values.
        JSONObject json = new JSONObject();
        try {
            json.put("down_x", String.valueOf((int) downX));
            json.put("down_y", String.valueOf((int) downY));
            json.put("up_x", String.valueOf((int) upX));
            json.put("up_y", String.valueOf((int) upY));

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }

    /**
     * 操作上报，上报相对坐标（按视图宽高归一化到1000）
     */
    public String getRelativeCoord() {
        JSONObject json = new JSONObject();
        try {
            // Scales each coordinate to a 0 to 1000 range of the view size, truncating to int: in
            // a 540 by 90 view, a down at (270, 45) reports 500 and 500. Before layout, width and
            // height are 0. The division then gives Infinity or NaN, and the int cast yields
            // Integer.MAX_VALUE or 0 instead of throwing.
            double holderW = getWidth();
            double holderH = getHeight();

            json.put("down_x", String.valueOf((int) (downX * (1000.0 / holderW))));
            json.put("down_y", String.valueOf((int) (downY * (1000.0 / holderH))));
            json.put("up_x", String.valueOf((int) (upX * (1000.0 / holderW))));
            json.put("up_y", String.valueOf((int) (upY * (1000.0 / holderH))));

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }

    /**
     * Cancels this view's pending tasks, then releases the active controller. Most controller
     * fields are set to null, so a second call skips them. The banner and native banner fields are
     * kept, so a repeat call runs their onDestroy again. Float views release nothing here.
     */
    public void onDestroyAd() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (handler != null) {
            // handler is static and shared by every AdView, the delayed log WriteTask from
            // writeJsLog and a pending user-agent fetch from setUa, so only messages with this
            // view as their token are dropped.
            handler.removeCallbacksAndMessages(this);
        }

        switch (adSize) {
            case 1:
                if (bannerAd != null) {
                    bannerAd.onDestroy();
                }
                break;
            case 5:
                break;
            case 3:
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                break;
            case 7:
                if (feedAd != null) {
                    feedAd.onDestroy();
                }
                break;
            case 2:
                if (splashAd != null) {
                    splashAd.release();
                    splashAd = null;
                }
                break;
            case 9:
                if (customAd != null) {
                    customAd.destroy();
                    customAd = null;
                }
                break;
            case 6:
                if (videoAd != null) {
                    videoAd.destroy();
                    videoAd = null;
                }
                break;
            case 8:
                if (nativeInterstitialAd != null) {
                    nativeInterstitialAd.release();
                    nativeInterstitialAd = null;
                }
                break;
            default:
                break;
        }


    }

    /**
     * Starts as INVISIBLE until the first onWindowVisibilityChanged callback.
     */
    int visibility = View.INVISIBLE;

    // 返回视图自身的可见性
    @Override
    public int getVisibility() {
        // The view's own flag, as layouts and callers expect; the last window visibility seen is
        // kept in the visibility field.
        return super.getVisibility();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // The last window visibility seen, stored before calling super.
        this.visibility = visibility;

        super.onWindowVisibilityChanged(visibility);

        // Only banner, native banner and video views react. Banner and native banner remove any
        // pending copy of their task before posting it 200 ms after the window becomes visible, so
        // quick flips leave a single one queued, and they drop it when hidden.
        switch (adSize) {
            case 5:
                break;
            case 2:
                break;
            case 1:
                if (bannerAd == null) {
                    break;
                }

                if (visibility == View.VISIBLE && mHandler != null) {
                    AdLog.debug("banner ad start visible!!");

                    mHandler.removeCallbacks(bannerAd.switchTask);
                    mHandler.postDelayed(bannerAd.switchTask, 200);
                } else {
                    if (mHandler != null)
                        mHandler.removeCallbacks(bannerAd.switchTask);
                }
                break;
            case 6:
                // Once its player is set up, the video plays while the window is visible and pauses when it is not.
                if (videoAd != null && videoAd.rootLayout != null) {
                    if (visibility == View.VISIBLE) {
                        videoAd.startPlayback();
                    } else {
                        videoAd.pause();
                    }
                }
                break;
            case 3:
                break;
            case 7:
                if (feedAd != null) {
                    if (visibility == View.VISIBLE && mHandler != null) {
                        AdLog.debug("banner ad start visible!!");
                        mHandler.removeCallbacks(feedAd.refreshTask);
                        mHandler.postDelayed(feedAd.refreshTask, 200);
                    } else {
                        if (mHandler != null)
                            mHandler.removeCallbacks(feedAd.refreshTask);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Width in pixels that setLayoutParams uses for banner and native banner views; 0 or less
     * keeps the screen width.
     */
    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    /**
     * The second value caps the computed banner height, not the width, in setLayoutParams.
     */
    public void setBannerWidth(int bannerWidth, int Maxpx) {
        this.bannerWidth = bannerWidth;
        bannerMaxWidth = Maxpx;
    }

    /**
     * Sets a fixed banner height that replaces the computed one; the cap from setBannerWidth(int,
     * int) is still applied after it.
     */
    public void setBannerWidthHeight(int bannerWidth, int Maxpx) {
        this.bannerWidth = bannerWidth;
        // 限制高度
        bannerMaxHeight = Maxpx;
    }


    /**
     * For banner and native banner views, the caller's width and height are replaced in the params
     * object itself. The width is bannerWidth or the screen width. The height follows the slot's
     * height-to-width ratio from RequestBuilder.slotParams, defaulting to 800 and 120, or else
     * HEIGHT_FACTOR. Example: a 1080 px width with a 640 by 100 slot gives (int)(100/640 * 1080) =
     * 168 px. A set bannerMaxHeight replaces that height, and bannerMaxWidth then caps it. Other
     * sizes pass through unchanged.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        AdLog.debug("AdView.setLayoutParams", params.width, params.height,
                getWidth(), getHeight());
        // Screen metrics come from the shared appContext, the context supplied last.
        int screenWidth = RequestBuilder.getCurrentDisplayMetrics(appContext).widthPixels;
        int screenHeight = RequestBuilder.getCurrentDisplayMetrics(appContext).heightPixels;
        AdLog.debug("screen width=   " + screenWidth);

        if ((adSize == 1) || (adSize == 7)) {
            // 给一个默认的宽度
            int viewWidth = screenWidth;
            int viewHeight = 0;
            if (bannerWidth > 0) {
                viewWidth = bannerWidth;
            }
            JSONObject size = RequestBuilder.slotParams.get(adId);
            if (size != null) {
                int width = size.optInt("width", 800);
                int height = size.optInt("height", 120);
                viewHeight = (int) (((float) height / (float) width) * (float) viewWidth);
            } else {
                viewHeight = (int) (viewWidth * HEIGHT_FACTOR);
            }
            if (bannerMaxHeight > 0) {
                viewHeight = bannerMaxHeight;
            }
            if (bannerMaxWidth > 0) {
                if (viewHeight > bannerMaxWidth)
                    viewHeight = bannerMaxWidth;
            }
            params.width = viewWidth;
            params.height = viewHeight;
            AdLog.debug("set banner width=   " + viewWidth + "   height=   "
                    + viewHeight);
        }
        super.setLayoutParams(params);
    }

    public AdViewListener getListener() {
        return listener;
    }

    /**
     * For video views (adSize 6), every call also builds a new VideoAd with the shared appContext
     * and starts loading it. Calling it twice therefore replaces the field with a second loaded
     * video.
     */
    public void setListener(AdViewListener listener) {
        this.listener = listener;
        switch (adSize) {
            case 6:
                try {
                    // A non-Activity shared context makes this cast throw, which is logged and
                    // skips creating the video.
                    Activity activity = (Activity) appContext;
                    videoAd = new VideoAd(
                            appContext, this, false, 1);
                } catch (Exception e) {
                    AdLog.error(e);
                }
                // Loading starts right after creation. If the constructor threw, nothing is loaded
                // and videoAd stays null.
                if (videoAd != null) {
                    videoAd.loadVideo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prefers the shared static context, which may come from another view or from preLoad, and
     * falls back to this view's own context only while none is set.
     */
    public Context getMyContext() {
        if (appContext == null) {
            return this.getContext();
        }
        return appContext;
    }

    /**
     * @param smallCloseBtnFlag true:使用小的关闭按钮,false:使用正常的按钮
     */
    public void setSmallClose(boolean smallCloseBtnFlag) {
        // Only native interstitial views accept the flag; for them, a missing controller is
        // ignored without logging.
        if (adSize != 8) {
            AdLog.error("only AdSize.NativeInterstial can use this method");
        } else {
            if (nativeInterstitialAd != null) {
                nativeInterstitialAd.setSmallClose(smallCloseBtnFlag);
            }
        }
    }
}
