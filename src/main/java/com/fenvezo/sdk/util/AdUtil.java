package com.fenvezo.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.NativeAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers of the SDK: network calls, files, package and install handling, and the click
 * actions (landing page, APK download).
 */
public final class AdUtil {

    /**
     * When set, ContentResponse and openUrl ask shouldDownloadApk whether to confirm first.
     */
    public static boolean checkInstalledFirst = true;
    public static boolean showDownDialog = false;
    public static boolean silentInstallEnabled = false;

    public static boolean isNotEmpty(String s) {
        return s != null && !"".equals(s);
    }

    /**
     * Returns the input unchanged when it is not valid URL encoding, and "" for null.
     */
    public static String decodeUrl(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            AdLog.error(e);
        }
        return url;
    }

    /**
     * Sends a tracking GET and waits for the answer. Call it off the main thread.
     */
    public static void httpGetLog(Context context, String url) {
        httpGet(context, url, true);
    }

    /**
     * Sends a tracking GET on its own thread.
     */
    public static void httpGetAsync(final Context context, final String url, final boolean followRedirects) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpGet(context, url, followRedirects);
            }
        }).start();
    }

    private static void httpGet(Context context, String url, boolean followRedirects) {
        if (!isNotEmpty(url)) {
            return;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(followRedirects);
            conn.setRequestProperty("User-Agent", getUserAgent(context));
            int code = conn.getResponseCode();
            AdLog.debug("report " + url + " : " + code);
            is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (is != null) {
                byte[] buf = new byte[1024];
                while (is.read(buf) != -1) {
                }
            }
        } catch (Exception e) {
            AdLog.error(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Fills the __IMEI__ macro with the device id, or appends it as the imei parameter when the
     * URL has no macro.
     */
    public static String appendImeiParam(Context context, String url) {
        String imei = "";
        try {
            imei = ImeiUtil.appendImeiCheckDigit(RequestBuilder.getDeviceId(context));
        } catch (Exception e) {
            AdLog.error(e);
        }
        if (imei == null) {
            imei = "";
        }
        if (url.contains("__IMEI__")) {
            return url.replace("__IMEI__", imei);
        }
        if (!isNotEmpty(imei)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "imei=" + imei;
    }

    /**
     * The id saved by AdView.setAppId, or "" when none was saved.
     */
    public static String getFenvezoId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        return sp.getString("adroiid", "");
    }

    /**
     * Keeps AdConfig.cachedChannel and the saved id in step: a cached id is saved, otherwise the
     * saved one is cached.
     */
    public static void syncFenvezoId(Context context) {
        try {
            String saved = getFenvezoId(context);
            if (isNotEmpty(AdConfig.cachedChannel)) {
                if (!AdConfig.cachedChannel.equals(saved)) {
                    context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE).edit()
                            .putString("adroiid", AdConfig.cachedChannel).commit();
                }
            } else {
                AdConfig.cachedChannel = saved;
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * Application meta-data as a string, or "Unknown" when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
        return "Unknown";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            AdLog.error(e);
        }
        return false;
    }

    /**
     * Whether the ad server answers a TCP connect within 5 s. Call it off the main thread.
     */
    public static boolean pingNetwork() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("ads.nimbus.example", 443), 5000);
            return true;
        } catch (Exception e) {
            AdLog.warn(e);
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * POSTs the body as JSON and returns the answer, or "" on any failure.
     */
    public static String postJson(Context context, String url, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("User-Agent", getUserAgent(context));
            OutputStream os = conn.getOutputStream();
            os.write(String.valueOf(body).getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdLog.warn("post " + url + " : " + conn.getResponseCode());
                return "";
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            AdLog.error(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } finally {
            is.close();
        }
        return bos.toByteArray();
    }

    /**
     * The saved WebView user agent, or the http.agent property before one is saved.
     */
    public static String getUserAgent(Context context) {
        String ua = context.getSharedPreferences(PrefsStore.prefsName, Context.MODE_PRIVATE).getString("fenvezo_user_agent", "");
        return isNotEmpty(ua) ? ua : System.getProperty("http.agent", "");
    }

    public static void saveUserAgent(Context context, String ua) {
        if (isNotEmpty(ua)) {
            context.getSharedPreferences(PrefsStore.prefsName, Context.MODE_PRIVATE).edit().putString("fenvezo_user_agent", ua).commit();
        }
    }

    /**
     * Decodes an image the SDK carries on its class path under /assets/.
     */
    public static Bitmap loadResourceBitmap(String name) {
        InputStream is = AdUtil.class.getResourceAsStream("/assets/" + name);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches an ad image; null when it can't be had.
     */
    public static Bitmap downloadBitmap(String imageUrl) {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            is = connection.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            AdLog.error(e);
            return null;
        } finally {
            try {
                if (is != null) is.close();
                if (connection != null) connection.disconnect();
            } catch (Exception e2) {
            }
        }
    }

    /**
     * A tap on a native-ad view: reports the click, tells the AdView's listener, and opens a
     * landing page with the ad's click data.
     */
    public static void clickAd(Context context, NativeAds nativeAds, AdView adView, View v) {
        String result = nativeAds.setAdClick(v);
        adView.getListener().onAdClick(result);
        try {
            JSONObject click = new JSONObject(result);
            if (click.optInt("action") == NativeAds.LANDING_PAGE_TYPE) {
                openUrl(context, click.optString("url"), NativeAds.LANDING_PAGE_TYPE, click.optJSONObject("extra"));
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    public static Bitmap loadAdIcon() {
        return loadResourceBitmap("adicon.png");
    }

    public static int dpToPx(Context context, float dp) {
        return RequestBuilder.dpToPx(context, dp);
    }

    /**
     * Same digest as AdCache.md5, since the download state mixes keys from both.
     */
    public static String md5(String s) {
        return AdCache.md5(s);
    }

    /**
     * The whole file as UTF-8 text, or "" when it is missing or unreadable.
     */
    public static String readFile(String path) {
        try {
            File file = new File(path);
            if (!file.isFile()) {
                return "";
            }
            return new String(readAll(new FileInputStream(file)), "UTF-8");
        } catch (Exception e) {
            AdLog.error(e);
        }
        return "";
    }

    public static void writeFile(String content, String path) {
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file, false);
            fos.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            AdLog.error(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * fenvezo.sdk on external storage when it is mounted (and, if asked, writable by this app),
     * else in the app's files dir: the same choice as the callers that build paths below it.
     */
    private static File sdkDir(Context context, boolean needWritePermission) {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (mounted && (!needWritePermission || hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            return new File(Environment.getExternalStorageDirectory(), "fenvezo.sdk");
        }
        return new File(context.getFilesDir(), "fenvezo.sdk");
    }

    private static void makeDir(File dir) {
        if (dir.isFile()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void prepareSdkDir(Context context) {
        makeDir(sdkDir(context, true));
    }

    public static void prepareDebugDir(Context context) {
        makeDir(new File(sdkDir(context, false), "fenvezo.debug"));
    }

    public static void prepareAdLogDir(Context context) {
        makeDir(new File(sdkDir(context, false), "fenvezo.ad.log"));
    }

    /**
     * Makes the folder and everything in it readable, writable and (folders) searchable by all,
     * so the system installer can read an APK saved in the app's own files.
     */
    public static void chmodRecursive(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        file.setReadable(true, false);
        file.setWritable(true, false);
        file.setExecutable(true, false);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                chmodRecursive(child.getAbsolutePath());
            }
        }
    }

    public static boolean isActivityRegistered(Context context) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, getProxyActivityName()), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getProxyActivityName() {
        return AdView.getProxyPackName() + ".AppActivity";
    }

    /**
     * actionType 2 downloads the APK at url through FenveZoService, 3 resolves the click first
     * (clickAndDownload), anything else opens url as a landing page: in AppActivity when it is
     * declared, else in the system browser. extra is the click data ("pkg", "durl", "iurl", ...)
     * and may be null.
     */
    public static void openUrl(Context context, String url, int actionType, JSONObject extra) {
        try {
            if (extra == null) {
                extra = new JSONObject();
            }
            if (actionType == 2 || actionType == 3) {
                if (!isNetworkConnected(context)) {
                    ToastHelper.showToast(context, "当前网络不可用", Toast.LENGTH_LONG);
                    return;
                }
                if (RequestBuilder.downloadingUrls.contains(url)) {
                    ToastHelper.showToast(context, "正在下载中", Toast.LENGTH_SHORT);
                    return;
                }
                JSONObject pkgObj = new JSONObject().put("pkg", extra.optString("pkg"));
                JSONObject monitors = new JSONObject()
                        .put("download", toArray(extra, "durl"))
                        .put("install", toArray(extra, "iurl"))
                        .put("active", toArray(extra, "aurl"))
                        .put("download_s", toArray(extra, "dsurl"))
                        .put("install_s", toArray(extra, "isurl"))
                        .put("active1", toArray(extra, "aurl1"));
                if (actionType == 3) {
                    clickAndDownload(context, pkgObj, url, url, monitors, null);
                } else if (checkInstalledFirst && shouldDownloadApk(context,
                        md5(isNotEmpty(pkgObj.optString("pkg")) ? pkgObj.optString("pkg") : url), md5(url))) {
                    showDownloadDialog(context, pkgObj, url, url, monitors);
                } else {
                    startApkDownload(context, pkgObj, url, url, monitors);
                }
                RequestBuilder.downloadingUrls.add(url);
                return;
            }
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            if (isActivityRegistered(context)) {
                try {
                    Intent it = new Intent();
                    it.setClassName(context, getProxyActivityName());
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("url", url);
                    it.putExtra("extra", extra.toString());
                    context.startActivity(it);
                    return;
                } catch (Exception e) {
                    AdLog.error(e);
                }
            }
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * A monitor list of the click data, held either as an array or as its JSON text.
     */
    private static JSONArray toArray(JSONObject extra, String key) {
        JSONArray array = extra.optJSONArray(key);
        if (array != null) {
            return array;
        }
        try {
            return new JSONArray(extra.optString(key, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static String replaceCoords(String url, String absCoord, String relCoord) {
        if (isNotEmpty(absCoord) && isNotEmpty(relCoord)) {
            url = url.replace("__ABSOLUTE_COORD__", absCoord).replace("__RELATIVE_COORD__", relCoord);
        }
        return url;
    }

    /**
     * Acts on a click: action is {"url": click URL, "extra": click data (object or JSON text)}.
     * The click monitors (extra "cmurl") are sent, the click-position macros filled, and the URL
     * opened as extra "act" says. Returns {"url": the opened URL, "action": act}.
     */
    public static String handleActionUrlWithResult(final Context context, JSONObject action,
                                                   final String absCoord, final String relCoord) {
        JSONObject result = new JSONObject();
        try {
            JSONObject extra = action.optJSONObject("extra");
            if (extra == null) {
                try {
                    extra = new JSONObject(action.optString("extra", "{}"));
                } catch (Exception e) {
                    extra = new JSONObject();
                }
            }
            final JSONArray clickMonitors = toArray(extra, "cmurl");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < clickMonitors.length(); i++) {
                        httpGetLog(context, replaceCoords(decodeUrl(clickMonitors.optString(i)), absCoord, relCoord));
                    }
                }
            }).start();

            String url = replaceCoords(decodeUrl(action.optString("url")), absCoord, relCoord);
            int act = extra.optInt("act", 1);
            openUrl(context, url, act, extra);
            result.put("url", url).put("action", act);
        } catch (Exception e) {
            AdLog.error(e);
        }
        return result.toString();
    }

    /**
     * True when the download would start from nothing and the host asked for a confirmation:
     * no APK is on record for pkgKey and no partial file for urlKey.
     */
    public static boolean shouldDownloadApk(Context context, String pkgKey, String urlKey) {
        if (!showDownDialog) {
            return false;
        }
        String apkPath = PrefsStore.getApkPath(context, pkgKey);
        if (isNotEmpty(apkPath) && new File(apkPath).exists()) {
            return false;
        }
        return AdCache.getBreakpoint(context, urlKey) == 0L;
    }

    /**
     * Asks before downloading. Without an Activity to show the dialog in, it downloads at once.
     */
    public static void showDownloadDialog(final Context context, final JSONObject pkgObj, final String url,
                                          final String rawUrl, final JSONObject monitors) {
        if (!(context instanceof Activity)) {
            startApkDownload(context, pkgObj, url, rawUrl, monitors);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("确定下载该应用吗？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startApkDownload(context, pkgObj, url, rawUrl, monitors);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestBuilder.downloadingUrls.remove(rawUrl);
                    }
                })
                .show();
    }

    /**
     * Hands the download to FenveZoService. rawUrl keys its state; monitors holds the lists
     * "download", "install", "active", "download_s", "install_s", "active1".
     */
    public static void startApkDownload(Context context, JSONObject pkgObj, String url, String rawUrl,
                                        JSONObject monitors) {
        try {
            Intent intent = new Intent();
            intent.setClassName(context, "com.fenvezo.sdk.FenveZoService");
            intent.putExtra("CMD", "CMD_NEW");
            intent.putExtra("video_url", url);
            intent.putExtra("old_url", rawUrl);
            intent.putExtra("pkgName", pkgObj.optString("pkg"));
            intent.putExtra("isApk", true);
            intent.putExtra("download_ms", monitors.toString());
            context.startService(intent);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * Interaction type 3: the click URL is requested first and the download starts from the URL
     * it finally lands on. The handler, if any, gets an empty message once the download is handed
     * over.
     */
    public static void clickAndDownload(final Context context, final JSONObject pkgObj, final String url,
                                        final String rawUrl, final JSONObject monitors, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apkUrl = url;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    conn.setRequestProperty("User-Agent", getUserAgent(context));
                    conn.getResponseCode();
                    apkUrl = conn.getURL().toString();
                } catch (Exception e) {
                    AdLog.error(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                startApkDownload(context, pkgObj, apkUrl, rawUrl, monitors);
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Opens the system installer for the APK; with silentInstallEnabled it first tries "pm install",
     * which only succeeds where the app may install packages itself.
     */
    public static void installApk(Context context, File file) {
        try {
            if (silentInstallEnabled) {
                Process p = Runtime.getRuntime().exec(new String[]{"pm", "install", "-r", file.getAbsolutePath()});
                if (p.waitFor() == 0) {
                    return;
                }
            }
        } catch (Exception e) {
            AdLog.warn(e);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = PrefsStore.getAuthority(context);
                if (!isNotEmpty(authority)) {
                    AdLog.error("You must invoke AdView.setFileProviderAuthority(String authority) before request ad");
                    return;
                }
                uri = FileProvider.getUriForFile(context, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * True when the APK's package is not installed or the APK has a higher version code.
     */
    public static boolean isUpdateNeeded(Context context, String apkPath) {
        String pkg = getApkPackageName(context, apkPath);
        if (!isPackageInstalled(context, pkg)) {
            return true;
        }
        return getApkVersionCode(context, apkPath) > getInstalledVersionCode(context, pkg);
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            return isNotEmpty(pkg) && context.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * -1 when the package is not installed.
     */
    public static int getInstalledVersionCode(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * "" when the file is not a readable APK.
     */
    public static String getApkPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null && info.packageName != null ? info.packageName : "";
    }

    /**
     * 0 when the file is not a readable APK.
     */
    public static int getApkVersionCode(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info != null ? info.versionCode : 0;
    }

    /**
     * The local file of a DownloadManager download, or null when it has none.
     */
    public static File getDownloadedFile(Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            if (c != null && c.moveToFirst()) {
                String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (isNotEmpty(uri)) {
                    return new File(Uri.parse(uri).getPath());
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * The content config is fetched the first time and then once per poll interval ("pi" minutes).
     */
    public static boolean shouldRefreshContentAd(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        if (sp.getBoolean("content_ad_sp_isfirst", true)) {
            return true;
        }
        long last = sp.getLong("content_ad_sp_last_refreshtime", 0);
        return System.currentTimeMillis() - last > AdCache.getPollInterval(context) * 60 * 1000;
    }

    /**
     * Stops the log writer once it and LogQueue are empty; otherwise checks again in 5 s, keeping
     * a single pending copy.
     */
    public static class WriteTask implements Runnable {
        private Context context;
        private Handler handler;

        public WriteTask(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                if (LogWriter.getInstance(context).isEmpty() && LogQueue.getInstance().isEmpty()) {
                    LogWriter.getInstance(context).stop();
                    AdLog.warn("FenveZo write runable has removed now!!");
                } else {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 5000);
                }
            } catch (Exception e) {
                AdLog.error(e);
            }
        }
    }
}
