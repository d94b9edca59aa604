/*
 * Runs ad-driven app downloads in a started service and tracks them through install and launch.
 * onStartCommand takes CMD_NEW or CMD_AGAIN intents carrying a download URL, an original URL used
 * as the key, and an optional package name. It records per-download state in maps and hands each
 * job to startDownload, which runs on its own thread. That thread either reuses an APK saved
 * earlier, or follows Location redirects and then downloads with a resumable HTTP Range request
 * into a preallocated file. Tracking URL lists parsed from a JSON extra are fired as HTTP GETs at
 * download start, download end, install start, install and launch, and each list is removed after
 * its one use. Two receivers registered at runtime do the rest: one restarts pending downloads
 * when wifi returns, and the other reports installs and starts the static polling task that
 * watches for the installed app to run.
 */
package com.fenvezo.sdk;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.fenvezo.sdk.util.AdCache;
import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.PrefsStore;
import com.fenvezo.sdk.util.RequestBuilder;
import com.fenvezo.sdk.util.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenveZoService extends Service {
    /**
     * True until the first matched install starts monitorTask; together with stopped it decides
     * whether handlePackageInstalled starts a new polling thread or only extends the running one.
     */
    private static boolean firstRun = true;
    /**
     * Created lazily by getTopPackage on its first call and reused after that.
     */
    private static ActivityManager activityManager = null;
    /**
     * Last foreground package read by monitorTask on devices below Lollipop.
     */
    private static String topPackage = null;
    /**
     * Milliseconds counted by monitorTask, 1000 per pass; handlePackageInstalled resets it to 0,
     * so every matched install gives the poller a fresh ten minutes.
     */
    private static long elapsedMs = 0L;
    /**
     * Loop flag of monitorTask; set once elapsedMs passes 600000, and cleared again when a later
     * install restarts the poller.
     */
    private static boolean stopped = false;
    /**
     * Application context saved in onCreate, so the static poller and reportActive1 can reach
     * system services without a service instance.
     */
    private static Context appContext = null;

    /**
     * Maps original URL to download URL. A present key means a download for that key is in
     * progress: a second CMD_NEW for it is refused, and the connectivity receiver restarts every
     * entry.
     */
    private HashMap<String, String> downloadUrls;
    /**
     * Bytes written so far, keyed by download URL; set to 0 on CMD_NEW, then to the breakpoint,
     * then after each chunk.
     */
    private HashMap<String, Long> downloadedBytes;
    /**
     * Keyed by download URL; true when the file is saved as an APK and handed to the installer
     * once complete.
     */
    private HashMap<String, Boolean> isApkMap;
    /**
     * MD5-based file name per download URL, with ".apk" appended for APK downloads; removed on
     * completion or by clearDownloadState.
     */
    private HashMap<String, String> apkNames;
    /**
     * Package name to the APK file given to the installer; handlePackageInstalled deletes that
     * file once the package shows up.
     */
    private HashMap<String, File> apkFiles;
    /**
     * Package name to the download URL whose install is awaited. It is static because the static
     * monitorTask reads it, and its entry is removed once the active1 report fires. onCreate
     * replaces it with an empty map.
     */
    private static HashMap<String, String> pendingInstalls;
    /**
     * Keyed by original URL. It is set to true on the first click and to false while an install
     * prompt is being raised, then removed. A false value makes a repeated click on a saved APK
     * abort with a "downloading" toast.
     */
    private HashMap<String, Boolean> installing;

    /**
     * Tracking URL arrays keyed by download URL, taken from the "download" key of the download_ms
     * JSON and fired when the file completes.
     */
    private HashMap<String, JSONArray> downloadMonitors;
    /**
     * Arrays from the "install" key, fired when the package receiver sees the package added or
     * replaced.
     */
    private HashMap<String, JSONArray> installMonitors;
    /**
     * Arrays from the "download_s" key, fired when bytes start arriving.
     */
    private HashMap<String, JSONArray> downloadStartMonitors;
    /**
     * Arrays from the "install_s" key, fired just before the install prompt is shown.
     */
    private HashMap<String, JSONArray> installStartMonitors;
    /**
     * Arrays from the "active" key, fired when an app that is already installed is launched.
     */
    private HashMap<String, JSONArray> activeMonitors;

    /**
     * Package name per original URL, sent back in CMD_AGAIN intents so a restarted download uses
     * the same key.
     */
    private HashMap<String, String> pkgNames;
    /**
     * Arrays from the "active1" key. The map is static because reportActive1 is called from the
     * static poller, and clearMonitors does not touch it, so a launch report survives a cleared
     * download.
     */
    private static HashMap<String, JSONArray> active1Monitors;

    /**
     * True while the device is connected over wifi; the connectivity receiver restarts downloads
     * only when this goes from false to true.
     */
    private boolean connected = true;

    /**
     * Starts a new download, registers its tracking URLs and refuses duplicates.
     */
    public static final String CMD_NEW = "CMD_NEW";
    /**
     * Restarts a known download after connectivity returns, without changing the maps or checking
     * for duplicates.
     */
    public static final String CMD_AGAIN = "CMD_AGAIN";

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    /**
     * Static references, so only the first service instance registers each receiver;
     * unregisterReceivers sets them back to null.
     */
    private static ConnectivityReceiver connectivityReceiver = null;
    private static PackageReceiver packageReceiver = null;

    /**
     * Restarts every pending download when wifi connectivity comes back after a loss.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                try {
                    // Both a connection and wifi are required; a mobile-only connection counts as
                    // lost.
                    if (AdUtil.isNetworkConnected(context) && RequestBuilder.isWifiConnected(context)) {
                        // Repeated broadcasts while already connected are ignored, so the same
                        // downloads are not restarted twice.
                        if (connected)
                            return;

                        connected = true;

                        // The ping and the loop run on a new thread, because onReceive runs on the
                        // main thread, where network I/O is not allowed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                if (downloadUrls.size() == 0) return;

                                // If the ping fails, every pending download is dropped so none is
                                // retried; the tracking maps are left as they are.
                                if (!AdUtil.pingNetwork()) {
                                    ToastHelper.showToast(FenveZoService.this, "网络异常,下载失败", Toast.LENGTH_SHORT);

                                    apkNames.clear();
                                    downloadUrls.clear();
                                    downloadedBytes.clear();
                                    pkgNames.clear();
                                    isApkMap.clear();
                                    return;
                                }

                                // Keys are copied to a list first. Each key yields one CMD_AGAIN
                                // intent carrying its stored download URL and package, with the
                                // key itself sent as old_url; two pending keys give two intents.
                                List<Object> tempList = Arrays.asList(downloadUrls.keySet().toArray());
                                for (int i = 0; downloadUrls.size() > 0 && i < downloadUrls.size(); i++) {
                                    String urlKey = tempList.get(i).toString();
                                    String video_url = downloadUrls.get(urlKey);
                                    Intent startIntent = new Intent();
                                    startIntent.putExtra("CMD", CMD_AGAIN);
                                    startIntent.setClassName(context, "com.fenvezo.sdk.FenveZoService");
                                    startIntent.putExtra("video_url", video_url);
                                    startIntent.putExtra("pkgName", pkgNames.get(urlKey));
                                    startIntent.putExtra("old_url", urlKey);
                                    context.startService(startIntent);
                                }
                            }
                        }).start();
                    } else {
                        // Marking the loss makes the next wifi broadcast count as a reconnect.
                        connected = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reacts to package broadcasts so installs from this service can be reported and their APK
     * files removed.
     */
    public class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                Uri uri = intent.getData();
                // Package broadcasts carry a "package:<name>" data URI, so the scheme-specific
                // part is the package name.
                String pkgName = uri.getSchemeSpecificPart();

                handlePackageInstalled(pkgName);

            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // The removed package's name is read, but nothing is done with it.
                intent.getData().getSchemeSpecificPart();
            }
        }
    }

    @Override
    public void onCreate() {
        // Seeds the flag from the current network, so the receiver's transition check starts from
        // the real state.
        connected = AdUtil.isNetworkConnected(FenveZoService.this) && RequestBuilder.isWifiConnected(FenveZoService.this);
        appContext = getApplicationContext();
        downloadUrls = new HashMap<String, String>();
        downloadedBytes = new HashMap<String, Long>();
        isApkMap = new HashMap<String, Boolean>();
        apkNames = new HashMap<String, String>();
        apkFiles = new HashMap<String, File>();
        // The static maps are created again here, which drops any entries left by an earlier
        // instance.
        pendingInstalls = new HashMap<String, String>();
        installing = new HashMap<String, Boolean>();
        downloadMonitors = new HashMap<String, JSONArray>();
        installMonitors = new HashMap<String, JSONArray>();
        downloadStartMonitors = new HashMap<String, JSONArray>();
        installStartMonitors = new HashMap<String, JSONArray>();
        activeMonitors = new HashMap<String, JSONArray>();
        pkgNames = new HashMap<String, String>();
        active1Monitors = new HashMap<String, JSONArray>();

        // Registering only when the reference is null keeps a second onCreate from adding a
        // duplicate receiver; onDestroy clears the reference so a recreated service registers
        // again.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
        }

        if (packageReceiver == null) { //检测应用安装广播
            packageReceiver = new PackageReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: data URI, and an IntentFilter without a matching
            // data scheme would not match them.
            intentFilter.addDataScheme("package");
            registerReceiver(packageReceiver, intentFilter);
        }

    }

    @Override
    public void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent (as when a sticky service is restarted) or one without CMD has no work, so
        // only the default from Service is returned.
        if (intent == null || !intent.hasExtra("CMD"))
            return super.onStartCommand(intent, Service.START_STICKY, startId);
        String videoUrl = null;
        String oldUrl = null;
        String pkgName = null;

        switch (intent.getStringExtra("CMD")) {
            case CMD_NEW: {
                // A new download needs all three extras; without any of them the intent is
                // ignored.
                if (!intent.hasExtra("video_url") ||
                        !intent.hasExtra("old_url") ||
                        !intent.hasExtra("pkgName"))
                    return super.onStartCommand(intent, Service.START_STICKY, startId);
                AdLog.error("start download task by fenvezo_sdk_3.4.3");
                videoUrl = intent.getStringExtra("video_url");
                oldUrl = intent.getStringExtra("old_url");
                pkgName = intent.getStringExtra("pkgName");
                // Duplicates are detected by original URL, so the same ad clicked twice while
                // downloading only shows a toast.
                if (downloadUrls.containsKey(oldUrl)) {
                    ToastHelper.showToast(FenveZoService.this, "正在下载中", Toast.LENGTH_SHORT);
                    return super.onStartCommand(intent, Service.START_STICKY, startId);
                }

                // The URL and package are registered before validation, so clearDownloadState
                // below can undo them if the URL is empty.
                downloadUrls.put(oldUrl, videoUrl);
                pkgNames.put(oldUrl, pkgName);

                String apk_name = null;
                // Without the isApk extra the file is stored under the MD5 name alone and is not
                // installed after download; with it set to true, ".apk" is appended and the
                // install flow runs.
                if (!intent.hasExtra("isApk") || !intent.getBooleanExtra("isApk", false)) {
                    isApkMap.put(videoUrl, false);
                    apk_name = AdCache.md5(videoUrl);
                } else {
                    isApkMap.put(videoUrl, true);
                    apk_name = AdCache.md5(videoUrl) + ".apk";
                }

                apkNames.put(videoUrl, apk_name);


                // An empty download URL undoes everything registered above and stops here.
                if (!AdUtil.isNotEmpty(videoUrl)) {
                    clearDownloadState(videoUrl, oldUrl);
                    clearMonitors(videoUrl);
                    return super.onStartCommand(intent, Service.START_STICKY, startId);
                }
                downloadedBytes.put(videoUrl, 0L);

                // The download thread starts before the tracking URLs below are parsed.
                startDownload(getApplicationContext(), videoUrl, oldUrl, pkgName);

                try {
                    // download_ms is a JSON object holding up to six arrays. A missing key gives
                    // null from optJSONArray, and the report methods treat a stored null as
                    // nothing to fire.
                    if (intent.hasExtra("download_ms")) {

                        String ms = intent.getStringExtra("download_ms");

                        JSONObject jObj = new JSONObject(ms);
                        JSONArray download_ms = jObj.optJSONArray("download");
                        JSONArray install_ms = jObj.optJSONArray("install");
                        JSONArray active_ms = jObj.optJSONArray("active");

                        JSONArray downloads_ms = jObj.optJSONArray("download_s");
                        JSONArray installs_ms = jObj.optJSONArray("install_s");
                        JSONArray active1_ms = jObj.optJSONArray("active1");

                        downloadMonitors.put(videoUrl, download_ms);
                        installMonitors.put(videoUrl, install_ms);
                        activeMonitors.put(videoUrl, active_ms);

                        downloadStartMonitors.put(videoUrl, downloads_ms);
                        installStartMonitors.put(videoUrl, installs_ms);
                        active1Monitors.put(videoUrl, active1_ms);

                        AdLog.debug("add   download_ms: " + download_ms +
                                " install_ms: " + install_ms +
                                " active_ms: " + active_ms +
                                " downloads_ms: " + downloads_ms +
                                " installs_ms: " + installs_ms +
                                " active1_ms: " + active1_ms);
                    }
                } catch (Exception e) {
                    // A malformed JSON string is only logged; the download continues without
                    // tracking URLs.
                    AdLog.error(e);
                }
                return super.onStartCommand(intent, Service.START_STICKY, startId);
            }
            case CMD_AGAIN: {
                AdLog.debug("CMD_AGAIN!!");

                // Only the two URLs are required; pkgName may be missing, and then startDownload
                // keys the saved APK data by old_url.
                if (!intent.hasExtra("video_url") ||
                        !intent.hasExtra("old_url")) {
                    return super.onStartCommand(intent, Service.START_STICKY, startId);
                }
                videoUrl = intent.getStringExtra("video_url");
                oldUrl = intent.getStringExtra("old_url");
                pkgName = intent.getStringExtra("pkgName");
                startDownload(getApplicationContext(), videoUrl, oldUrl, pkgName);
                break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs one download on a new thread. The key is the package name, or the original URL when no
     * package is given; its MD5 indexes the saved APK path, package and version in PrefsStore. The
     * MD5 of the original URL indexes the total length, file path and breakpoint in AdCache. Every
     * abort is an exception caught at the end, which saves the breakpoint for a later resume.
     */
    private void startDownload(final Context context, final String videoUrl, final String oldUrl, final String pkgName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile file = null;
                HttpURLConnection conn = null;
                InputStream is = null;
                long break_point = 0L;
                long break_point_t = 0L;

                URL url = null;
                String apk_url = null;
                String oldUrlMd5 = AdUtil.md5(oldUrl);
                String key = null;
                if (!AdUtil.isNotEmpty(pkgName))
                    key = oldUrl;
                else
                    key = pkgName;
                // set when the app is already present; the request below still runs, then the download is aborted
                String doneMessage = null;

                try {
                    // The network check runs on a separate thread alongside the request below. If
                    // the check fails it clears the state and tracking URLs, but the request
                    // itself carries on.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!AdUtil.pingNetwork()) {
                                ToastHelper.showToast(FenveZoService.this, "网络异常,下载失败", Toast.LENGTH_SHORT);
                                clearDownloadState(videoUrl, oldUrl);
                                clearMonitors(videoUrl);
                            }
                        }
                    }).start();

                    String key_md5 = AdCache.md5(key);
                    // The first click for this original URL marks it true; a later click keeps
                    // whatever value is there.
                    if (!installing.containsKey(oldUrl)) {//首次点击
                        installing.put(oldUrl, true);
                    }

                    String pkg = "";
                    String apkPath = PrefsStore.getApkPath(context, key_md5);

                    // A saved path means this key completed a download before, so the saved file
                    // is reused instead of downloading again.
                    if (AdUtil.isNotEmpty(apkPath)) {

                        // False means an install prompt is being raised for this key right now;
                        // the exception skips straight to the catch.
                        if (installing.containsKey(oldUrl) && !installing.get(oldUrl)) {
                            ToastHelper.showToast(FenveZoService.this, "正在下载中", Toast.LENGTH_SHORT);
                            throw new RuntimeException("apk install ing!!");
                        }

                        File file_t = new File(apkPath);

                        if (file_t.exists() && file_t.isFile()) {
                            pkg = PrefsStore.getPkgName(context, key_md5);

                            // A saved package name shows the file was parsed as a valid APK when
                            // it finished.
                            if (AdUtil.isNotEmpty(pkg)) {
                                AdLog.debug("install 2:  " + pkg);
                                // If an update is needed, the saved APK is offered for install
                                // again; otherwise the installed app is launched.
                                if (AdUtil.isUpdateNeeded(context, apkPath)) {
                                    final File file2 = new File(apkPath);
                                    // The file and the pending install are recorded so the package
                                    // receiver can report the install and delete the file.
                                    installing.put(oldUrl, false);
                                    apkFiles.put(pkg, file2);
                                    pendingInstalls.put(pkg, videoUrl);
                                    // The install intent is built and started on the main thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                if (file2.exists()) {

                                                    reportInstallStart(videoUrl);

                                                    Uri uri = null;

                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android 7.0
                                                        String authority = PrefsStore.getAuthority(context);

                                                        if (!AdUtil.isNotEmpty(authority)) {
                                                            AdLog.error("You must invoke AdView.setFileProviderAuthority(String authority) before request ad");
                                                            clearDownloadState(videoUrl, oldUrl);
                                                            clearMonitors(videoUrl);
                                                            installing.remove(oldUrl);
                                                            // This exception is thrown inside the posted
                                                            // runnable, where its own catch only prints it.
                                                            throw new RuntimeException("You must invoke AdView.setFileProviderAuthority(String authority) before request ad");
                                                        }

                                                        uri = FileProvider.getUriForFile(context, authority, file2);

                                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    } else {
                                                        uri = Uri.fromFile(file2);
                                                    }
                                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                                    context.startActivity(intent);
                                                    AdLog.error("start install apk by fenvezo_sdk_3.4.3");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // Removed right after the post, possibly before the posted
                                    // install runs.
                                    installing.remove(oldUrl);
                                } else {
                                    try {
                                        Intent intent = null;
                                        PackageManager pm = context.getPackageManager();

                                        // CUPCAKE is API level 3, so the launch intent from
                                        // PackageManager is what is used in practice. When the
                                        // package has no launch intent, the null result makes
                                        // setFlags throw, and the catch only logs it.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                                            intent = pm.getLaunchIntentForPackage(pkg);
                                        } else {
                                            intent = new Intent();
                                        }
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);

                                        context.startActivity(intent);
                                        reportActived(videoUrl);
                                    } catch (Exception e) {
                                        AdLog.error(e);
                                    }
                                }
                                // The download state is cleared but the tracking URLs are kept, so
                                // later install and launch reports can still fire. The done
                                // message makes the code below abort after the request.
                                clearDownloadState(videoUrl, oldUrl);
                                doneMessage = "apk file has downloaded!!";
                            } else {

                                // The saved package name is empty, so the file is not trusted: the
                                // stored length is reset and the file deleted, and a fresh
                                // download follows.
                                AdCache.setVideoLength(context, oldUrlMd5, 0L);
                                boolean flag = file_t.delete();
                                AdLog.debug("delete error apk file:  " + flag +
                                        " and file path:  " + file_t.getAbsolutePath() + "  error pkgname: " + pkg);

                            }
                        } else if (!file_t.exists()) {

                            pkg = PrefsStore.getPkgName(context, key_md5);

                            // A saved version string that is empty or not a number throws here,
                            // which ends in the catch below.
                            int version_code = Integer.valueOf(PrefsStore.getVersionCode(context, key_md5));

                            // The app is launched only when the installed version matches the one
                            // saved from the APK; otherwise the code falls through and downloads
                            // again.
                            if (AdUtil.isPackageInstalled(context, pkg) && AdUtil.getInstalledVersionCode(context, pkg) == version_code) {
                                try {
                                    Intent intent = null;
                                    PackageManager pm = context.getPackageManager();

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                                        intent = pm.getLaunchIntentForPackage(pkg);
                                    } else {
                                        intent = new Intent();
                                    }
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);

                                    context.startActivity(intent);
                                    reportActived(videoUrl);
                                } catch (Exception e) {
                                    AdLog.error(e);
                                }
                                clearDownloadState(videoUrl, oldUrl);
                                clearMonitors(videoUrl);
                                doneMessage = "apk file has installed!!";
                            }
                        }

                    }

                    // The "start downloading" toast is shown only when a real download will
                    // follow.
                    if (doneMessage == null) {
                        ToastHelper.showToast(FenveZoService.this, "开始下载应用", Toast.LENGTH_SHORT);
                    }

                    apk_url = videoUrl;
                    url = new URL(apk_url);

                    conn = (HttpURLConnection) url.openConnection();

                    conn.setDoInput(true);
                    conn.setConnectTimeout(6000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", AdUtil.getUserAgent(context));
                    // Redirects are followed by hand so the final URL is known for the later Range
                    // requests. getHeaderField sends the request, and each hop has a 6 second
                    // connect timeout. The loop runs for as long as a response carries a Location
                    // header.
                    conn.setInstanceFollowRedirects(false);
                    String location = conn.getHeaderField("Location");

                    while (AdUtil.isNotEmpty(location)) {
                        apk_url = location;
                        url = new URL(apk_url);

                        conn = (HttpURLConnection) url.openConnection();

                        conn.setDoInput(true);
                        conn.setConnectTimeout(6000);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("User-Agent", AdUtil.getUserAgent(context));
                        conn.setInstanceFollowRedirects(false);
                        location = conn.getHeaderField("Location");
                    }

                    // A new connection to the final URL, with a longer 30 second timeout; it
                    // supplies the content length below.
                    url = new URL(apk_url);

                    conn = (HttpURLConnection) url.openConnection();

                    conn.setDoInput(true);
                    conn.setConnectTimeout(30000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", AdUtil.getUserAgent(context));

                    // When the app was already handled above, the stream is opened and the
                    // exception ends the job through the catch and finally.
                    if (doneMessage != null) {
                        is = conn.getInputStream();
                        throw new RuntimeException(doneMessage);
                    }

                    // A stored total length of 0 means a fresh download; any other value means
                    // this is a resume.
                    long file_total_len = AdCache.getVideoLength(context, oldUrlMd5);

                    String save_path = null;
                    File apkFile = null;
                    if (file_total_len == 0L) {
                        // getContentLength returns -1 when the server sends no length, which
                        // counts as a failure here.
                        file_total_len = conn.getContentLength();

                        AdLog.debug("location:  " + apk_url + "  file_total_len:  " + file_total_len);
                        if (file_total_len <= 0L) {
                            clearDownloadState(videoUrl, oldUrl);
                            clearMonitors(videoUrl);
                            ToastHelper.showToast(FenveZoService.this, "下载失败", Toast.LENGTH_SHORT);
                            throw new RuntimeException("can not receive file length,because network break....");
                        } else {
                            AdCache.setVideoLength(context, oldUrlMd5, file_total_len);
                            AdLog.debug("save video file len success!! file length== " + file_total_len);
                        }

                        // The isApk flag picks which kind of storage location AdCache returns for
                        // a file of this size.
                        if (isApkMap.containsKey(videoUrl) && isApkMap.get(videoUrl)) {
                            save_path = AdCache.getAvailableApkPath(context, file_total_len, true);

                        } else {
                            save_path = AdCache.getAvailableApkPath(context, file_total_len, false);

                        }
                        if (!AdUtil.isNotEmpty(save_path)) {
                            ToastHelper.showToast(FenveZoService.this, "存储空间不足或存储空间不可用", Toast.LENGTH_SHORT);
                            clearDownloadState(videoUrl, oldUrl);
                            clearMonitors(videoUrl);
                            throw new RuntimeException("can not save apk file....");
                        }

                        // The path is stored first and then read back, so later resumes use
                        // exactly the stored path.
                        AdCache.setFilePath(context, oldUrlMd5, save_path, "");
                        apkFile = new File(AdCache.getFilePath(context, oldUrlMd5));
                        // A fresh download always starts from an empty file.
                        if (apkFile.exists())
                            apkFile.delete();
                        apkFile.createNewFile();
                    } else {
                        // On a resume the stored path is reused. If that file has vanished, it is
                        // recreated and the breakpoint reset to 0, so a partial file is never
                        // continued from a wrong offset.
                        apkFile = new File(AdCache.getFilePath(context, oldUrlMd5));
                        if (!apkFile.exists()) {
                            File parentFile = apkFile.getParentFile();
                            if (!parentFile.exists())
                                parentFile.mkdirs();
                            apkFile.createNewFile();
                            AdCache.setBreakpoint(context, oldUrlMd5, 0L);
                        }
                    }

                    // break_point keeps the offset this attempt began at, and break_point_t
                    // follows progress; the catch compares the two to see whether any byte
                    // arrived.
                    break_point = AdCache.getBreakpoint(context, oldUrlMd5);
                    break_point_t = break_point;

                    AdLog.debug("start break_point===  " + break_point_t);

                    // The last request is replaced by a Range request. For example, a total of
                    // 1000 with a breakpoint of 400 asks for "bytes=400-999".
                    conn.disconnect();
                    url = new URL(apk_url);

                    conn = (HttpURLConnection) url.openConnection();

                    conn.setDoInput(true);
                    conn.setConnectTimeout(30000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Range", "bytes=" + break_point_t + "-" + (file_total_len - 1));
                    conn.setRequestProperty("User-Agent", AdUtil.getUserAgent(context));

                    is = conn.getInputStream();

                    // Mode "rwd" writes file content synchronously to storage on every write, so
                    // the saved breakpoint never runs ahead of the data on disk.
                    file = new RandomAccessFile(apkFile, "rwd");

                    // A fresh file is preallocated to its full length; a resumed one is written
                    // from the breakpoint.
                    if (break_point_t == 0L) {
                        file.setLength(file_total_len);
                    } else {
                        file.seek(break_point_t);
                    }

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    long len_t = break_point_t;
                    downloadedBytes.put(videoUrl, break_point_t);
                    reportDownloadStart(videoUrl);
                    while (true) {
                        len = is.read(buffer);
                        // End of stream: the download is complete only if the written count equals
                        // the total length.
                        if (len == -1) {
                            if (len_t == file_total_len) {
                                // A complete flag is stored in the "FENVEZO_VIDEO_INFO"
                                // preferences, and the per-download entries are removed one by
                                // one, as in clearDownloadState.
                                context.getSharedPreferences("FENVEZO_VIDEO_INFO", Context.MODE_PRIVATE).edit().putInt(oldUrlMd5 + "_complete", 1).commit();
                                reportDownloaded(videoUrl);

                                if (apkNames.containsKey(videoUrl)) {
                                    apkNames.remove(videoUrl);
                                }

                                if (downloadedBytes.containsKey(videoUrl)) {
                                    downloadedBytes.remove(videoUrl);
                                }

                                if (downloadUrls.containsKey(oldUrl)) {
                                    downloadUrls.remove(oldUrl);
                                }

                                if (pkgNames.containsKey(oldUrl)) {
                                    pkgNames.remove(oldUrl);
                                }

                                if (RequestBuilder.downloadingUrls.contains(oldUrl)) {
                                    RequestBuilder.downloadingUrls.remove(oldUrl);
                                }

                                // For APK downloads the package name is read from the archive. If
                                // it can be read, the path, package and version are saved under
                                // the key, so a later click reuses the file instead of downloading
                                // again.
                                if (isApkMap.containsKey(videoUrl) && isApkMap.get(videoUrl)) {
                                    isApkMap.remove(videoUrl);

                                    final String downloadedPath = AdCache.getFilePath(context, oldUrlMd5);

                                    final File file2 = new File(downloadedPath);

                                    final String installedPkg = AdUtil.getApkPackageName(context, downloadedPath);
                                    if (AdUtil.isNotEmpty(installedPkg)) {
                                        AdLog.debug("install 1:  " + installedPkg);

                                        PrefsStore.saveApkInfo(context, key_md5, downloadedPath, installedPkg, String.valueOf(AdUtil.getApkVersionCode(context, downloadedPath)));

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // While the installer runs, installing is false, so
                                                // another click for this URL is refused; the entry
                                                // is removed afterwards.
                                                installing.put(oldUrl, false);
                                                apkFiles.put(installedPkg, file2);

                                                pendingInstalls.put(installedPkg, videoUrl);

                                                reportInstallStart(videoUrl);
                                                AdLog.error("start install apk by fenvezo_sdk_3.4.3");
                                                AdUtil.installApk(FenveZoService.this, file2);
                                                installing.remove(oldUrl);
                                            }
                                        }).start();
                                    } else {
                                        // The archive gives no package name, so the file is
                                        // discarded and its length reset; the exception then goes
                                        // to the catch.
                                        AdCache.setVideoLength(context, oldUrlMd5, 0L);
                                        boolean flag = file2.delete();
                                        AdLog.debug("delete error apk file:  " + flag +
                                                " and file path:  " + file2.getAbsolutePath());
                                        throw new RuntimeException("error apk file!!!");
                                    }
                                }
                            }
                            // A stream that ends short throws instead of breaking, so the catch
                            // saves the reached offset for a resume.
                            if (len_t != file_total_len) {
                                // The stream ended before the whole file: the catch below keeps the breakpoint.
                                throw new IOException("body ended at " + len_t + " of " + file_total_len);
                            }
                            break;
                        }
                        file.write(buffer, 0, len);
                        len_t += len;
                        // The breakpoint follows every chunk, so a failure at any point saves the
                        // exact byte count written.
                        break_point_t = len_t;

                        downloadedBytes.put(videoUrl, len_t);
                    }
                } catch (Exception e) {
                    AdLog.warn(e);
                    AdLog.debug("save break_point===  " + break_point_t);

                    // A failure before any byte was written resets the stored length, so the next
                    // attempt asks the server for it again.
                    if (break_point_t == 0L)
                        AdCache.setVideoLength(context, oldUrlMd5, 0L);

                    // A resume that gained no bytes at all gives up. For example, resuming at 400
                    // and failing before the first chunk leaves both values at 400, so the state
                    // is cleared and a "cannot download" toast is shown. A fresh attempt that
                    // fails at 0 is not cleared by this check.
                    if (break_point != 0L && break_point == break_point_t) {
                        clearDownloadState(videoUrl, oldUrl);
                        clearMonitors(videoUrl);
                        ToastHelper.showToast(FenveZoService.this, "无法下载", Toast.LENGTH_SHORT);
                    }

                    // The offset is always saved, even 0, so the next CMD_AGAIN or click continues
                    // from here.
                    AdCache.setBreakpoint(context, oldUrlMd5, break_point_t);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // The downloading flag for this original URL is cleared on every exit path.
                    AdCache.setDownloading(context, oldUrl, 0);
                }
            }
        }).start();
    }

    /**
     * Removes the per-download entries under both keys and from RequestBuilder's shared list of
     * downloading URLs. The tracking maps and the saved APK data are left as they are.
     */
    private void clearDownloadState(String videoUrl, String oldUrl) {
        if (isApkMap.containsKey(videoUrl))
            isApkMap.remove(videoUrl);
        if (apkNames.containsKey(videoUrl))
            apkNames.remove(videoUrl);
        if (downloadedBytes.containsKey(videoUrl))
            downloadedBytes.remove(videoUrl);
        if (downloadUrls.containsKey(oldUrl))
            downloadUrls.remove(oldUrl);
        if (pkgNames.containsKey(oldUrl))
            pkgNames.remove(oldUrl);
        if (RequestBuilder.downloadingUrls.contains(oldUrl))
            RequestBuilder.downloadingUrls.remove(oldUrl);
    }

    /**
     * Lollipop and later: scans running services and takes each process name up to the first
     * colon, so "com.example:push" matches "com.example". A name in the pending set fires its
     * active1 report and is removed, so each install reports once.
     */
    @SuppressLint("NewApi")
    private static void checkRunningPackages(Set<String> activeApps) {

        List<String> runningPackages = new ArrayList<String>();
        PackageManager packageManager = appContext.getPackageManager();
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {

            String proName = service.process.split(":")[0];
            if (!activeApps.contains(proName)) {
                continue;
            }

            if (pendingInstalls != null && pendingInstalls.containsKey(proName)) {
                reportActive1(pendingInstalls.get(proName));
                pendingInstalls.remove(proName);
            }
        }
    }

    /**
     * Clears five of the tracking maps for one download URL; active1Monitors is left as it is.
     */
    private void clearMonitors(String url) {
        if (downloadMonitors.containsKey(url))
            downloadMonitors.remove(url);
        if (installMonitors.containsKey(url))
            installMonitors.remove(url);
        if (downloadStartMonitors.containsKey(url))
            downloadStartMonitors.remove(url);
        if (installStartMonitors.containsKey(url))
            installStartMonitors.remove(url);
        if (activeMonitors.containsKey(url))
            activeMonitors.remove(url);
    }

    /**
     * Fires the download-complete URLs. The method returns when there is no entry or a stored
     * null. Otherwise each URL is decoded and requested on a new thread, and the entry is removed
     * at once, so the list fires at most once.
     */
    private void reportDownloaded(String url) {
        AdLog.debug("doDownloadedMonitor:  " + url);
        if (downloadMonitors != null && !downloadMonitors.containsKey(url)) return;

        final JSONArray monitors = downloadMonitors.get(url);

        if (monitors == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The array has one slot per URL; a slot whose read throws stays null.
                String[] ui_monitor_url = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        ui_monitor_url[i] = AdUtil.decodeUrl(monitors.get(i).toString());
                        AdLog.debug("doDownloadedMonitor---------monitor_url:  " + ui_monitor_url[i]);
                    } catch (JSONException e) {
                        AdLog.error(e);
                    }
                }
                if (ui_monitor_url.length > 0) {
                    for (String mUrl : ui_monitor_url) {
                        AdUtil.httpGetLog(FenveZoService.this, mUrl);
                    }
                }
            }
        }).start();
        downloadMonitors.remove(url);
    }

    /**
     * Fires once bytes begin to arrive. On a later resume the entry is already gone, so it does
     * not fire twice.
     */
    private void reportDownloadStart(String url) {
        AdLog.debug("doDownloadStartMonitor:  " + url);
        if (downloadStartMonitors != null && !downloadStartMonitors.containsKey(url)) return;

        final JSONArray monitors = downloadStartMonitors.get(url);

        if (monitors == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] ui_monitor_url = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String mUrl = monitors.get(i).toString();
                        ui_monitor_url[i] = AdUtil.decodeUrl(mUrl);

                        AdLog.debug("doDownloadStartMonitor---------monitor_url:  " + mUrl);
                    } catch (JSONException e) {
                        AdLog.error(e);
                    }
                }

                if (ui_monitor_url.length > 0) {
                    for (String mUrl : ui_monitor_url) {
                        AdUtil.httpGetLog(FenveZoService.this, mUrl);
                    }
                }
            }
        }).start();
        downloadStartMonitors.remove(url);

    }

    /**
     * Fires just before the installer is shown, both for a fresh download and for a saved APK.
     */
    private void reportInstallStart(String url) {
        AdLog.debug("doInstallStartMonitor:  " + url);
        if (installStartMonitors != null && !installStartMonitors.containsKey(url)) return;

        final JSONArray monitors = installStartMonitors.get(url);

        if (monitors == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] ui_monitor_url = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String mUrl = monitors.get(i).toString();
                        ui_monitor_url[i] = AdUtil.decodeUrl(mUrl);

                        AdLog.debug("doInstallStartMonitor---------monitor_url:  " + mUrl);
                    } catch (JSONException e) {
                        AdLog.error(e);
                    }
                }

                if (ui_monitor_url.length > 0) {
                    for (String mUrl : ui_monitor_url) {
                        AdUtil.httpGetLog(FenveZoService.this, mUrl);
                    }
                }
            }
        }).start();
        installStartMonitors.remove(url);
    }

    /**
     * Both references are set back to null so the next onCreate registers again; an exception from
     * unregistering is printed and swallowed.
     */
    private void unregisterReceivers() {
        try {
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }

            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
                packageReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from handlePackageInstalled with the download URL saved for that package.
     */
    private void reportInstalled(String url) {
        AdLog.debug("doInstalledMonitor:  " + url + "  install_ms.len: " + installMonitors.size() + "  install_ms: " + installMonitors);
        if (installMonitors != null && !installMonitors.containsKey(url)) return;

        final JSONArray monitors = installMonitors.get(url);
        if (monitors == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] ui_monitor_url = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String mUrl = monitors.get(i).toString();
                        ui_monitor_url[i] = AdUtil.decodeUrl(mUrl);

                        AdLog.debug("doInstalledMonitor---------monitor_url:  " + mUrl);
                    } catch (JSONException e) {
                        AdLog.error(e);
                    }
                }

                if (ui_monitor_url.length > 0) {
                    for (String mUrl : ui_monitor_url) {
                        AdUtil.httpGetLog(FenveZoService.this, mUrl);
                    }
                }
            }
        }).start();
        installMonitors.remove(url);
    }

    /**
     * Polls once a second for whether a pending package is running: through running services from
     * Lollipop on, and through the top task below it. elapsedMs grows by 1000 per pass, and the
     * loop stops once it passes 600000; the 601st pass reaches 601000 and sets stopped. An
     * exception ends the loop early.
     */
    static Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            try {
                while (!stopped) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        checkRunningPackages(pendingInstalls.keySet());
                    } else {
                        topPackage = getTopPackage();

                        if (pendingInstalls != null && pendingInstalls.containsKey(topPackage)) {
                            reportActive1(pendingInstalls.get(topPackage));
                            pendingInstalls.remove(topPackage);
                        }
                    }

                    elapsedMs += 1000;

                    if (elapsedMs > (10 * 60 * 1000))
                        stopped = true;

                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                AdLog.error(e);
            }
        }
    };

    /**
     * getRunningTasks(1) returns at most the top task, and its top activity's package is the
     * foreground app.
     */
    private static String getTopPackage() {
        if (activityManager == null)
            activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

        ComponentName cn = taskInfo.get(0).topActivity;
        return cn.getPackageName();
    }

    /**
     * Static, so it works from the poller, and it uses the saved application context for the
     * requests. Apart from that it follows the same one-shot pattern as the other reports.
     */
    private static void reportActive1(String url) {
        AdLog.debug("doActive1Monitor:  " + url);
        if (active1Monitors != null && !active1Monitors.containsKey(url)) return;

        final JSONArray monitors = active1Monitors.get(url);
        if (monitors == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] ui_monitor_url = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String mUrl = monitors.get(i).toString();
                        ui_monitor_url[i] = AdUtil.decodeUrl(mUrl);

                        AdLog.debug("doActive1Monitor---------monitor_url:  " + mUrl);
                    } catch (JSONException e) {
                        AdLog.error(e);
                    }
                }

                if (ui_monitor_url.length > 0) {
                    for (String mUrl : ui_monitor_url) {
                        AdUtil.httpGetLog(appContext, mUrl);
                    }
                }
            }
        }).start();
        active1Monitors.remove(url);
    }

    /**
     * Fires when an app that is already installed is launched instead of downloaded again.
     */
    private void reportActived(String url) {
        AdLog.debug("doActivedMonitor:  " + url);
        if (activeMonitors != null && !activeMonitors.containsKey(url)) return;

        final JSONArray monitors = activeMonitors.get(url);
        if (monitors == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] ui_monitor_url = new String[monitors.length()];

                for (int i = 0; monitors.length() > 0 && i < monitors.length(); i++) {
                    try {
                        String mUrl = monitors.get(i).toString();
                        ui_monitor_url[i] = AdUtil.decodeUrl(mUrl);

                        AdLog.debug("doActivedMonitor---------monitor_url:  " + mUrl);
                    } catch (JSONException e) {
                        AdLog.error(e);
                    }
                }

                if (ui_monitor_url.length > 0) {
                    for (String mUrl : ui_monitor_url) {
                        AdUtil.httpGetLog(FenveZoService.this, mUrl);
                    }
                }
            }
        }).start();
        activeMonitors.remove(url);

    }

    /**
     * Handles an install seen by the package receiver. If the package is awaited, the install
     * report fires and the poller is started, or extended when it is already running. The
     * pendingInstalls entry is kept so the poller can detect the first launch. The method then
     * deletes the installer file for that package and returns whether the delete succeeded, or
     * false when no file is tracked.
     */
    private boolean handlePackageInstalled(String pkgName) {

        if (pendingInstalls != null && pendingInstalls.containsKey(pkgName)) {
            reportInstalled(pendingInstalls.get(pkgName));

            // A new polling thread starts only when none is running; otherwise resetting elapsedMs
            // gives the running one another ten minutes.
            if (firstRun || stopped) {
                firstRun = false;
                stopped = false;
                elapsedMs = 0L;
                new Thread(monitorTask).start();
            } else {
                elapsedMs = 0L;
            }
        }

        if (apkFiles == null)
            return false;

        if (apkFiles.size() <= 0)
            return false;

        if (apkFiles.containsKey(pkgName)) {
            File file = apkFiles.get(pkgName);
            // The map entry is removed only when the file still exists; a missing file keeps its
            // entry and returns false.
            if (file != null && file.exists()) {
                boolean flag = file.delete();
                apkFiles.remove(pkgName);
                return flag;
            }
        }

        return false;
    }

}
