/*
 * Assembles the JSON bodies for ad-slot and content requests from app, device, screen and network
 * facts read through Android system services. The four slot builders share one layout (media,
 * device, network, client, geo and a single adslots entry) and differ mainly in which ids fill
 * media.id and the slot id; buildContentRequest replaces media, client and adslots with a
 * content_slot object. Per-slot overrides live in slotParams: setAdType, setAdSize and setCapacity
 * fill it, and the builders read it when they build the slot entry, so those setters must run
 * first to have any effect. The device id, app id, channel id and display metrics are kept in
 * static fields after the first usable read and reused by later requests.
 */
package com.fenvezo.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
    /**
     * Holds the last result of getDeviceId; while it is empty, getDeviceId queries the telephony
     * service again on each call.
     */
    private static String deviceId = "";
    private static String cachedValue = "";
    /**
     * Filled once by getDisplayMetrics and never refreshed, so every builder reports the screen
     * size and orientation seen on that first call.
     */
    private static DisplayMetrics displayMetrics;
    /**
     * Loaded lazily from manifest meta-data by getAppId; a null value makes the next call read the
     * meta-data again.
     */
    private static String appId;
    /**
     * Loaded lazily by getChannelId; setChannelId replaces it, and setting it to null makes the
     * next getChannelId reload it from meta-data.
     */
    private static String channelId;

    public static boolean debugMode;
    /**
     * Overrides for the app block of each request: a non-empty appPackageName or appVersion, or an
     * appVersionCode above zero, replaces the value read from the PackageManager; otherwise the
     * installed package's own values are sent.
     */
    public static String appVersion;
    public static String appPackageName;
    public static int appVersionCode;


    /**
     * Keyed by the id that a builder puts in its adslots entry; the setters below merge keys into
     * an existing entry or create one, and the builders read width, height, adtype and capacity
     * with optInt defaults.
     */
    public static HashMap<String, JSONObject> slotParams = new HashMap<String, JSONObject>();  //{slotId:{width:600,height:200,adtype:1}}
    public static ArrayList<String> downloadingUrls = new ArrayList<String>();


    /**
     * Adding 0.5 before the int cast truncates rounds to the nearest pixel for positive values;
     * for example 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns the host address of the first interface address that is neither loopback nor
     * link-local, in the order the platform enumerates them, so it may be an IPv4 or an IPv6
     * string. Returns null when no address qualifies or the interfaces cannot be read.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (!inetAddress.isLinkLocalAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Turns the int from WifiInfo.getIpAddress into dotted form, lowest byte first; for example
     * 0x0100A8C0 gives 192.168.0.1. Masking each shifted value with 0xFF removes the sign bits
     * that the arithmetic shift copies in when the top byte is 128 or more.
     */
    private static String intToIpString(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * Caches any non-null meta-data value; callers compare the result with the string Unknown and
     * fall back to another id when it matches.
     */
    public static String getAppId(Context context) {
        if (appId == null)
            appId = AdUtil.getMetaData(context, "FENVEZO_SDK_APP_ID");
        return appId;
    }

    /**
     * Builds one ad request for the slot adChannelId, with media.id taken from the app id.
     * Exceptions in the try are only logged, so the caller gets whatever keys were stored before
     * the failure; if getPackageInfo cannot find the package, for example, media is never stored
     * and params comes back empty.
     */
    public static JSONObject buildSlotRequest(Context context, int adType, String adChannelId) {
        JSONObject params = new JSONObject();
        // All three reads use the cached metrics, so width and height are physical pixels from the
        // first getDisplayMetrics call, not the current orientation.
        int width = RequestBuilder.getDisplayMetrics(context).widthPixels;
        int height = RequestBuilder.getDisplayMetrics(context).heightPixels;
        float density = RequestBuilder.getDisplayMetrics(context).density;

        try {
            JSONObject media = new JSONObject();
            // id
            if (!"Unknown".equals(RequestBuilder.getAppId(context))) {
                media.put("id", RequestBuilder.getAppId(context));
            } else if (AdUtil.getFenvezoId(context) != null && !"".equals(AdUtil.getFenvezoId(context))){
                media.put("id", AdUtil.getFenvezoId(context));
            } 

            // channel_id is added only when the channel id is not the string Unknown.
            if (!"Unknown".equals(RequestBuilder.getChannelId(context))) {
                media.put("channel_id", RequestBuilder.getChannelId(context));
            }
            media.put("type", 1);

            JSONObject app = new JSONObject();
            app.put("package_name", AdUtil.isNotEmpty(RequestBuilder.appPackageName) ? RequestBuilder.appPackageName : context.getPackageName());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.put("version_id", AdUtil.isNotEmpty(RequestBuilder.appVersion) ? RequestBuilder.appVersion : packageInfo.versionName);
            app.put("versioncode_id", RequestBuilder.appVersionCode > 0 ? RequestBuilder.appVersionCode : packageInfo.versionCode);

            media.put("app", app);
            params.put("media", media);

            JSONObject device = new JSONObject();
            JSONArray deviceIdArr = new JSONArray();
            // The type 1 entry is added only when the id returned by ImeiUtil is non-empty, while
            // the type 2 MAC and type 4 Android id entries are appended unconditionally, so ids
            // holds two or three entries.
            String deviceIdStr = ImeiUtil.appendImeiCheckDigit(RequestBuilder.getDeviceId(context));
            if (deviceIdStr != null && !deviceIdStr.equals("")) {
                JSONObject deviceIdObj = new JSONObject();
                deviceIdObj.put("type", 1);
                deviceIdObj.put("id", deviceIdStr);
                deviceIdArr.put(deviceIdObj);
            }
            JSONObject deviceMacObj = new JSONObject();
            deviceMacObj.put("type", 2);
            deviceMacObj.put("id", RequestBuilder.getMacAddress(context));
            deviceIdArr.put(deviceMacObj);
            JSONObject androidIdObj = new JSONObject();
            androidIdObj.put("type", 4);
            androidIdObj.put("id", AdUtil.getAndroidId(context));
            deviceIdArr.put(androidIdObj);


            // screen_size is in physical pixels and screen_density is the raw scale factor, unlike
            // the slot size further down, which is in dp.
            device.put("type", 1)
                    .put("ids",deviceIdArr)
                    .put("os_type", 1)
                    .put("os_version", RequestBuilder.parseVersion(Build.VERSION.RELEASE))
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("screen_size", new JSONObject().put("width", width).put("height", height))
                    .put("screen_density", density);
            params.put("device", device);

            // buildNetworkInfo declares JSONException; if it throws, control jumps to the catch
            // and client, geo and adslots are left out.
            params.put("network", RequestBuilder.buildNetworkInfo(context));

            JSONObject client = new JSONObject();
            // The client version is fixed at 1.0, which parseVersion turns into major 1 with
            // minor, micro and build 0.
            client.put("type", 1).put("version", RequestBuilder.parseVersion("1.0"));
            params.put("client", client);

            // geo is always sent as an empty object.
            params.put("geo", new JSONObject());

            JSONArray adslots = new JSONArray();
            JSONObject slot = new JSONObject();
            slot.put("id", adChannelId);

            // Overrides are looked up by the same id that is placed in the slot, so a setter must
            // have been called with adChannelId to affect this request.
            JSONObject para = RequestBuilder.slotParams.get(adChannelId);
            // The default slot size is the full screen in dp, truncated; for example 1080 x 2340
            // px at density 2.75 gives 392 x 850 dp.
            int w = (int) (width / density);
            int h = (int) (height / density);
            int capacity = 1;

            // styles stays empty when the slot has no overrides; with overrides it holds one
            // value, the stored adtype, or 273 when none was stored.
            JSONArray acceptable_type = new JSONArray();
            if (para != null) {
                // optInt keeps the given default when the key is missing or not a number, so a
                // slot with only capacity stored still gets the computed full-screen size.
                w = para.optInt("width", w);
                h = para.optInt("height", h);
                acceptable_type.put(para.optInt("adtype", 273));
                capacity = para.optInt("capacity", capacity);
            } else {
                // With no overrides, adType 1 replaces the full-screen default with a fixed 800 x
                // 120 dp; other types keep the full-screen size.
                if (adType == 1) {
                    w = 800;
                    h = 120;
                }
            }
            // The two branches differ only in need_render, which is 1 for adType 1 and 0 for every
            // other type, whether or not overrides exist.
            if (adType == 1) {
                slot.put("size", new JSONObject().put("width", w).put("height", h))//广告容器width，height（单位是dp）
                        .put("styles", acceptable_type)//接受的广告素材类型数组
                        .put("capacity", capacity)  //本次请求期望返回的广告数
                        .put("need_render", 1);
            } else {
                slot.put("size", new JSONObject().put("width", w).put("height", h))//广告容器width，height（单位是dp）
                        .put("styles", acceptable_type)//接受的广告素材类型数组
                        .put("capacity", capacity)  //本次请求期望返回的广告数
                        .put("need_render", 0);
            }
            // adslots holds exactly one slot per request.
            params.put("adslots", adslots.put(slot));


        } catch (Exception e) {
            // Failures are logged at debug level only, and the partly built params is still
            // returned with no error signal to the caller.
            AdLog.debug("core", "params" + e.toString());
        }

        return params;
    }

    /**
     * Same layout as buildSlotRequest, but media.id is the caller's adChannelId as given, with no
     * Unknown check or fallback, and slotId serves as both the slot id and the slotParams key.
     */
    public static JSONObject buildSlotRequestWithId(Context context, int adType, String adChannelId, String slotId) {
        JSONObject params = new JSONObject();
        int width = RequestBuilder.getDisplayMetrics(context).widthPixels;
        int height = RequestBuilder.getDisplayMetrics(context).heightPixels;
        float density = RequestBuilder.getDisplayMetrics(context).density;

        try {
            JSONObject media = new JSONObject();
            // id
            media.put("id", adChannelId);

            if (!"Unknown".equals(RequestBuilder.getChannelId(context))) {
                media.put("channel_id", RequestBuilder.getChannelId(context));
            }
            media.put("type", 1);

            JSONObject app = new JSONObject();
            app.put("package_name", AdUtil.isNotEmpty(RequestBuilder.appPackageName) ? RequestBuilder.appPackageName : context.getPackageName());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.put("version_id", AdUtil.isNotEmpty(RequestBuilder.appVersion) ? RequestBuilder.appVersion : packageInfo.versionName);
            app.put("versioncode_id", RequestBuilder.appVersionCode > 0 ? RequestBuilder.appVersionCode : packageInfo.versionCode);

            media.put("app", app);
            params.put("media", media);

            JSONObject device = new JSONObject();
            JSONArray deviceIdArr = new JSONArray();
            String deviceIdStr = ImeiUtil.appendImeiCheckDigit(RequestBuilder.getDeviceId(context));
            if (deviceIdStr != null && !deviceIdStr.equals("")) {
                JSONObject deviceIdObj = new JSONObject();
                deviceIdObj.put("type", 1);
                deviceIdObj.put("id", deviceIdStr);
                deviceIdArr.put(deviceIdObj);
            }
            JSONObject deviceMacObj = new JSONObject();
            deviceMacObj.put("type", 2);
            deviceMacObj.put("id", RequestBuilder.getMacAddress(context));
            deviceIdArr.put(deviceMacObj);
            JSONObject androidIdObj = new JSONObject();
            androidIdObj.put("type", 4);
            androidIdObj.put("id", AdUtil.getAndroidId(context));
            deviceIdArr.put(androidIdObj);


            device.put("type", 1)
                    .put("ids",deviceIdArr)
                    .put("os_type", 1)
                    .put("os_version", RequestBuilder.parseVersion(Build.VERSION.RELEASE))
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("screen_size", new JSONObject().put("width", width).put("height", height))
                    .put("screen_density", density);
            params.put("device", device);

            // A JSONException thrown from the network block stops the build here, so client, geo
            // and adslots are missing from the result.
            params.put("network", RequestBuilder.buildNetworkInfo(context));

            JSONObject client = new JSONObject();
            client.put("type", 1).put("version", RequestBuilder.parseVersion("1.0"));
            params.put("client", client);

            params.put("geo", new JSONObject());

            JSONArray adslots = new JSONArray();
            JSONObject slot = new JSONObject();
            slot.put("id", slotId);

            // Overrides are keyed by slotId here, not by adChannelId.
            JSONObject para = RequestBuilder.slotParams.get(slotId);
            int w = (int) (width / density);
            int h = (int) (height / density);
            int capacity = 1;

            JSONArray acceptable_type = new JSONArray();
            if (para != null) {
                w = para.optInt("width", w);
                h = para.optInt("height", h);
                acceptable_type.put(para.optInt("adtype", 273));
                capacity = para.optInt("capacity", capacity);
            } else {
                if (adType == 1) {
                    w = 800;
                    h = 120;
                }
            }
            // As in buildSlotRequest, need_render is 1 only for adType 1; a missing override entry
            // with adType 1 gives the fixed 800 x 120 size.
            if (adType == 1) {
                slot.put("size", new JSONObject().put("width", w).put("height", h))//广告容器width，height（单位是dp）
                        .put("styles", acceptable_type)//接受的广告素材类型数组
                        .put("capacity", capacity)  //本次请求期望返回的广告数
                        .put("need_render", 1);
            } else {
                slot.put("size", new JSONObject().put("width", w).put("height", h))//广告容器width，height（单位是dp）
                        .put("styles", acceptable_type)//接受的广告素材类型数组
                        .put("capacity", capacity)  //本次请求期望返回的广告数
                        .put("need_render", 0);
            }
            params.put("adslots", adslots.put(slot));


        } catch (Exception e) {
            AdLog.debug("core", "params" + e.toString());
        }

        return params;
    }

    /**
     * Uses the given pair of ids, or, when either is empty, the pair stored in PrefsStore for
     * adType and adCount. Unlike the other builders it returns null when no usable pair exists, so
     * callers must check for null before sending.
     */
    public static JSONObject buildSlotRequestWithFallback(Context context, int adType, String preSlotId, String preAdId, int adCount) {

        String adId = preAdId;
        String slotId = preSlotId;

        // The pre ids are used only when both are non-empty; if just one is set, both are replaced
        // by the stored pair.
        if (!AdUtil.isNotEmpty(preSlotId) || !AdUtil.isNotEmpty(preAdId)) {
            String[] adIds = PrefsStore.getPolySlot(context, adType, adCount);
            if (adIds == null) {
                AdLog.error("js ad id is null.......");
                return null;
            }

            // Index 0 becomes media.id and index 1 becomes the slot id and slotParams key; both
            // are read before the try, so the stored array must hold at least two entries.
            slotId = adIds[0];
            adId = adIds[1];

            // A stored pair with either half empty is treated the same as a missing one.
            if (!AdUtil.isNotEmpty(slotId) || !AdUtil.isNotEmpty(adId)) {
                AdLog.error("js ad id is null.......");
                return null;
            }
        }

        JSONObject params = new JSONObject();
        int width = RequestBuilder.getDisplayMetrics(context).widthPixels;
        int height = RequestBuilder.getDisplayMetrics(context).heightPixels;
        float density = RequestBuilder.getDisplayMetrics(context).density;

        try {
            JSONObject media = new JSONObject();
            // id
            media.put("id", slotId);

            if (!"Unknown".equals(RequestBuilder.getChannelId(context))) {
                media.put("channel_id", RequestBuilder.getChannelId(context));
            }
            media.put("type", 1);

            JSONObject app = new JSONObject();
            app.put("package_name", AdUtil.isNotEmpty(RequestBuilder.appPackageName) ? RequestBuilder.appPackageName : context.getPackageName());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.put("version_id", AdUtil.isNotEmpty(RequestBuilder.appVersion) ? RequestBuilder.appVersion : packageInfo.versionName);
            app.put("versioncode_id", RequestBuilder.appVersionCode > 0 ? RequestBuilder.appVersionCode : packageInfo.versionCode);

            media.put("app", app);
            params.put("media", media);

            JSONObject device = new JSONObject();
            JSONArray deviceIdArr = new JSONArray();
            String deviceIdStr = ImeiUtil.appendImeiCheckDigit(RequestBuilder.getDeviceId(context));
            if (deviceIdStr != null && !deviceIdStr.equals("")) {
                JSONObject deviceIdObj = new JSONObject();
                deviceIdObj.put("type", 1);
                deviceIdObj.put("id", deviceIdStr);
                deviceIdArr.put(deviceIdObj);
            }
            JSONObject deviceMacObj = new JSONObject();
            deviceMacObj.put("type", 2);
            deviceMacObj.put("id", RequestBuilder.getMacAddress(context));
            deviceIdArr.put(deviceMacObj);
            JSONObject androidIdObj = new JSONObject();
            androidIdObj.put("type", 4);
            androidIdObj.put("id", AdUtil.getAndroidId(context));
            deviceIdArr.put(androidIdObj);


            device.put("type", 1)
                    .put("ids",deviceIdArr)
                    .put("os_type", 1)
                    .put("os_version", RequestBuilder.parseVersion(Build.VERSION.RELEASE))
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("screen_size", new JSONObject().put("width", width).put("height", height))
                    .put("screen_density", density);
            params.put("device", device);

            params.put("network", RequestBuilder.buildNetworkInfo(context));

            JSONObject client = new JSONObject();
            client.put("type", 1).put("version", RequestBuilder.parseVersion("1.0"));
            params.put("client", client);

            params.put("geo", new JSONObject());

            JSONArray adslots = new JSONArray();
            JSONObject slot = new JSONObject();
            // The ad id names the slot and also selects its entry in slotParams.
            slot.put("id", adId);

            JSONObject para = RequestBuilder.slotParams.get(adId);
            int w = (int) (width / density);
            int h = (int) (height / density);
            int capacity = 1;

            JSONArray acceptable_type = new JSONArray();
            if (para != null) {
                w = para.optInt("width", w);
                h = para.optInt("height", h);
                acceptable_type.put(para.optInt("adtype", 273));
                capacity = para.optInt("capacity", capacity);
            } else {
                if (adType == 1) {
                    w = 800;
                    h = 120;
                }
            }
            if (adType == 1) {
                slot.put("size", new JSONObject().put("width", w).put("height", h))//广告容器width，height（单位是dp）
                        .put("styles", acceptable_type)//接受的广告素材类型数组
                        .put("capacity", capacity)  //本次请求期望返回的广告数
                        .put("need_render", 1);
            } else {
                slot.put("size", new JSONObject().put("width", w).put("height", h))//广告容器width，height（单位是dp）
                        .put("styles", acceptable_type)//接受的广告素材类型数组
                        .put("capacity", capacity)  //本次请求期望返回的广告数
                        .put("need_render", 0);
            }
            params.put("adslots", adslots.put(slot));


        } catch (Exception e) {
            // This builder logs failures at error level with the exception itself, where the other
            // builders log a debug string.
            AdLog.error(e);
        }

        return params;
    }

    /**
     * Builds a slot request with no ad type: media.id is slotId, the slot id and slotParams key is
     * adId, and need_render is 0.
     */
    public static JSONObject buildSimpleSlotRequest(Context context, String slotId, String adId) {
        JSONObject params = new JSONObject();
        int width = RequestBuilder.getDisplayMetrics(context).widthPixels;
        int height = RequestBuilder.getDisplayMetrics(context).heightPixels;
        float density = RequestBuilder.getDisplayMetrics(context).density;

        try {
            JSONObject media = new JSONObject();
            // id
            media.put("id", slotId);

            if (!"Unknown".equals(RequestBuilder.getChannelId(context))) {
                media.put("channel_id", RequestBuilder.getChannelId(context));
            }
            media.put("type", 1);

            JSONObject app = new JSONObject();
            app.put("package_name", AdUtil.isNotEmpty(RequestBuilder.appPackageName) ? RequestBuilder.appPackageName : context.getPackageName());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.put("version_id", AdUtil.isNotEmpty(RequestBuilder.appVersion) ? RequestBuilder.appVersion : packageInfo.versionName);
            app.put("versioncode_id", RequestBuilder.appVersionCode > 0 ? RequestBuilder.appVersionCode : packageInfo.versionCode);

            media.put("app", app);
            params.put("media", media);

            JSONObject device = new JSONObject();
            JSONArray deviceIdArr = new JSONArray();
            String deviceIdStr = ImeiUtil.appendImeiCheckDigit(RequestBuilder.getDeviceId(context));
            if (deviceIdStr != null && !deviceIdStr.equals("")) {
                JSONObject deviceIdObj = new JSONObject();
                deviceIdObj.put("type", 1);
                deviceIdObj.put("id", deviceIdStr);
                deviceIdArr.put(deviceIdObj);
            }
            JSONObject deviceMacObj = new JSONObject();
            deviceMacObj.put("type", 2);
            deviceMacObj.put("id", RequestBuilder.getMacAddress(context));
            deviceIdArr.put(deviceMacObj);
            JSONObject androidIdObj = new JSONObject();
            androidIdObj.put("type", 4);
            androidIdObj.put("id", AdUtil.getAndroidId(context));
            deviceIdArr.put(androidIdObj);


            device.put("type", 1)
                    .put("ids",deviceIdArr)
                    .put("os_type", 1)
                    .put("os_version", RequestBuilder.parseVersion(Build.VERSION.RELEASE))
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("screen_size", new JSONObject().put("width", width).put("height", height))
                    .put("screen_density", density);
            params.put("device", device);

            params.put("network", RequestBuilder.buildNetworkInfo(context));

            JSONObject client = new JSONObject();
            client.put("type", 1).put("version", RequestBuilder.parseVersion("1.0"));
            params.put("client", client);

            params.put("geo", new JSONObject());

            JSONArray adslots = new JSONArray();
            JSONObject slot = new JSONObject();
            slot.put("id", adId);

            JSONObject para = RequestBuilder.slotParams.get(adId);
            // Without overrides the size is the full screen in dp; there is no 800 x 120 case
            // because no adType is passed.
            int w = (int) (width / density);
            int h = (int) (height / density);
            int capacity = 1;

            // styles is always sent empty here; a stored adtype is ignored, while stored width,
            // height and capacity still apply.
            JSONArray acceptable_type = new JSONArray();
            if (para != null) {
                w = para.optInt("width", w);
                h = para.optInt("height", h);
                capacity = para.optInt("capacity", capacity);
            }

                slot.put("size", new JSONObject().put("width", w).put("height", h))//广告容器width，height（单位是dp）
                        .put("styles", acceptable_type)//接受的广告素材类型数组
                        .put("capacity", capacity)  //本次请求期望返回的广告数
                        .put("need_render", 0);

            params.put("adslots", adslots.put(slot));


        } catch (Exception e) {
            AdLog.debug("core", "params" + e.toString());
        }

        return params;
    }

    /**
     * Content requests carry no media or client object. The app ID travels inside content_slot
     * instead, using the same "Unknown"/Fenvezo fallback but defaulting to "".
     */
    public static JSONObject buildContentRequest(Context context, String adChannelId, ArrayList<String> catIds, String session_id) {
        JSONObject params = new JSONObject();
        int width = RequestBuilder.getDisplayMetrics(context).widthPixels;
        int height = RequestBuilder.getDisplayMetrics(context).heightPixels;
        float density = RequestBuilder.getDisplayMetrics(context).density;

        // appId is resolved before the try, so the lookup itself is not covered by the catch
        // below.
        String appId = "";
        if (!"Unknown".equals(RequestBuilder.getAppId(context))) {
            appId = RequestBuilder.getAppId(context);
        } else if (AdUtil.isNotEmpty(AdUtil.getFenvezoId(context))){
            appId = AdUtil.getFenvezoId(context);
        }

        try {
            JSONObject app = new JSONObject();
            app.put("package_name", AdUtil.isNotEmpty(RequestBuilder.appPackageName) ? RequestBuilder.appPackageName : context.getPackageName());
            // If the package cannot be found this throws before device is stored, leaving params
            // empty.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.put("version_id", AdUtil.isNotEmpty(RequestBuilder.appVersion) ? RequestBuilder.appVersion : packageInfo.versionName);
            app.put("versioncode_id", RequestBuilder.appVersionCode > 0 ? RequestBuilder.appVersionCode : packageInfo.versionCode);

            JSONObject device = new JSONObject();
            JSONArray deviceIdArr = new JSONArray();
            String deviceIdStr = ImeiUtil.appendImeiCheckDigit(RequestBuilder.getDeviceId(context));
            if (deviceIdStr != null && !deviceIdStr.equals("")) {
                JSONObject deviceIdObj = new JSONObject();
                deviceIdObj.put("type", 1);
                deviceIdObj.put("id", deviceIdStr);
                deviceIdArr.put(deviceIdObj);
            }
            JSONObject deviceMacObj = new JSONObject();
            deviceMacObj.put("type", 2);
            deviceMacObj.put("id", RequestBuilder.getMacAddress(context));
            deviceIdArr.put(deviceMacObj);
            JSONObject androidIdObj = new JSONObject();
            androidIdObj.put("type", 4);
            androidIdObj.put("id", AdUtil.getAndroidId(context));
            deviceIdArr.put(androidIdObj);


            device.put("type", 1)
                    .put("ids",deviceIdArr)
                    .put("os_type", 1)
                    .put("os_version", RequestBuilder.parseVersion(Build.VERSION.RELEASE))
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("screen_size", new JSONObject().put("width", width).put("height", height))
                    .put("screen_density", density);
            params.put("device", device);

            params.put("network", RequestBuilder.buildNetworkInfo(context));

            params.put("geo", new JSONObject());

            // content_slot carries the app id, the slot id adChannelId, an empty keywords string
            // and the category ids.
            JSONObject content_slot = new JSONObject();

            content_slot.put("app_id", appId);
            content_slot.put("slot_id", adChannelId);
            content_slot.put("keywords", "");

            JSONArray cat_ids = new JSONArray();
            // catIds must not be null: a null list throws inside the try and content_slot is never
            // stored. An empty list gives an empty array, and the order of the list is kept.
            for (int i = 0; catIds.size() > 0 && i < catIds.size(); i++) {
                cat_ids.put(catIds.get(i));
            }

            content_slot.put("catIds", cat_ids);




            params.put("content_slot", content_slot);
            // session_id is added only when non-empty; otherwise the key is absent.
            if (AdUtil.isNotEmpty(session_id)) {
                params.put("session_id", session_id);
            }

        } catch (Exception e) {
            AdLog.debug("core", "params" + e.toString());
        }

        return params;
    }

    /**
     * Parses up to four dot-separated leading parts into major, minor, micro and build, leaving
     * missing parts at 0; for example 8.1.0 gives 8, 1, 0, 0 and 11 gives 11, 0, 0, 0, and parts
     * past the fourth are ignored.
     */
    public static JSONObject parseVersion(String version) {
        JSONObject versionObj = new JSONObject();
        int[] versionArr = {0, 0, 0, 0};
        // The dot is escaped because split takes a regular expression, and an unescaped dot would
        // match every character and leave no parts. version must not be null, since this call is
        // outside any try.
        String[] arr = version.split("\\.");
        for (int i = 0; i < arr.length && i < versionArr.length; i++) {
            try {
                // A part that is not a plain integer, such as 4W in 4.4W, stays 0 and the parts
                // after it are still parsed.
                versionArr[i] = Integer.parseInt(arr[i]);
            } catch (Exception e) {
                AdLog.error("version:" + Build.VERSION.RELEASE);
            }
        }
        try {
            versionObj.put("major", versionArr[0]);
            versionObj.put("minor", versionArr[1]);
            versionObj.put("micro", versionArr[2]);
            versionObj.put("build", versionArr[3]);
        } catch (Exception e) {
            AdLog.error(e);
        }
        return versionObj;
    }

    /**
     * Only the stored field changes; passing null makes the next getChannelId reload the manifest
     * value.
     */
    public static void setChannelId(Context context, String channelId) {
        RequestBuilder.channelId = channelId;
    }

    /**
     * Stores adtype for a slot id, keeping any other keys already stored; the slot builders that
     * take adType send it as the single value of styles.
     */
    public static void setAdType(String slotId, int adType) {
        JSONObject slot = slotParams.get(slotId);
        if (slot != null) {
            try {
                slot.put("adtype", adType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            slot = new JSONObject();
            try {
                slot.put("adtype", adType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Re-putting an existing entry is harmless because it is the same object; for a new id
        // this put is what registers the entry.
        slotParams.put(slotId, slot);
    }

    /**
     * The builders send width and height without conversion, so they are in dp; any adtype or
     * capacity already stored for the id is kept.
     */
    public static void setAdSize(String slotId, int width, int height) {
        JSONObject slot = slotParams.get(slotId);
        if (slot != null) {
            try {
                slot.put("width", width);
                slot.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            slot = new JSONObject();
            try {
                slot.put("width", width);
                slot.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        slotParams.put(slotId, slot);
    }

    /**
     * Cached once the meta-data read returns non-null; setChannelId can replace the cached value.
     */
    public static String getChannelId(Context context) {
        if (channelId == null) {
            channelId = AdUtil.getMetaData(context, "FENVEZO_SDK_CHANNEL_ID");
        }

        return channelId;
    }

    /**
     * Stores capacity under adsId, keeping the other keys; without it the builders request 1.
     */
    public static void setCapacity(String adsId, int capacity) {
        JSONObject slot = slotParams.get(adsId);
        if (slot != null) {
            try {
                slot.put("capacity", capacity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            slot = new JSONObject();
            try {
                slot.put("capacity", capacity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        slotParams.put(adsId, slot);
    }


    /**
     * Reports the serving cell: GSM gives type 0 with cell id and area code, CDMA gives type 1
     * with the base station id as cid and the network id as lac. It returns an empty object, never
     * null, when there is no location, the phone type is neither of these, or any exception such
     * as a missing permission occurs.
     */
    public static JSONObject getCellularInfo(Context context) {
        CellLocation location;
        JSONObject cellInfoObj = new JSONObject();
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            location = telephonyManager.getCellLocation();
            AdLog.debug("getLocation cell:", "" + location);
            int phoneType = telephonyManager.getPhoneType();
            if (location != null) {
                if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                    // The cast relies on the phone type matching the location subclass; a mismatch
                    // throws ClassCastException before any key is stored, and the catch returns
                    // the empty object.
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
                    cellInfoObj.put("type", 0);
                    cellInfoObj.put("cid", gsmCellLocation.getCid());
                    cellInfoObj.put("lac", gsmCellLocation.getLac());
                } else {
                    // Phone types other than GSM and CDMA return the empty object early.
                    if (phoneType != TelephonyManager.PHONE_TYPE_CDMA)
                        return cellInfoObj;

                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
                    cellInfoObj.put("type", 1);
                    cellInfoObj.put("cid", cdmaCellLocation.getBaseStationId());
                    cellInfoObj.put("lac", cdmaCellLocation.getNetworkId());
                }
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
        return cellInfoObj;
    }

    /**
     * Resolves a device id in stages and stores the result in deviceId; only a non-empty cached
     * value skips the lookup, so an empty result is looked up again on the next call.
     */
    public static String getDeviceId(Context ctx) {
        if (AdUtil.isNotEmpty(deviceId)) {
            return deviceId;
        }
        TelephonyManager mTelephonyMgr = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone-state permission, and for any app from Android 10 on, this call throws;
        // the slot lookup below is tried then.
        String imei = null;
        try {
            imei = mTelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            AdLog.error(e);
        }
        // When the platform call gives null, whether from a denied permission or no value, the
        // per-slot reader is tried for slot 1.
        if(imei==null){
            imei = DeviceIdReader.getDeviceIdForSlot(ctx.getApplicationContext(), 1);
        }

        if (imei != null && !imei.equals("")) {
            // A 14-character value is treated as incomplete, and each SIM slot is asked through
            // reflection for a 15-character value, taking the first found; a value of any other
            // length is kept as it is.
            if (imei.length() == 14) {
                boolean getSuccess = false;

                try {
                    // Class.forName on the runtime class name finds the TelephonyManager class
                    // actually in use, and getMethod sees public methods only, inherited ones
                    // included. Any failure is printed and leaves getSuccess false.
                    Class<?> forName = Class.forName(mTelephonyMgr.getClass().getName());
                    Method method = forName.getMethod("getPhoneCount");
                    method.setAccessible(true);
                    int phoneCount = (Integer) method.invoke(mTelephonyMgr);
                    Method method2 = forName.getMethod("getImei", new Class[]{Integer.TYPE});
                    method2.setAccessible(true);

                    // Slots are scanned from 0 upward, and results of other lengths are skipped.
                    for (int i = 0; i < phoneCount; ++i) {
                        String imeitem = (String) method2.invoke(mTelephonyMgr, new Object[]{Integer.valueOf(i)});
                        if (imeitem != null && !imeitem.equals("") && imeitem.length() == 15) {
                            imei = imeitem;
                            getSuccess = true;
                            break;
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Second attempt with getDeviceId(int) per slot when getImei gave no 15-character
                // value; if this fails too, the 14-character value found earlier is kept.
                if (!getSuccess) {
                    try {
                        Class<?> forName = Class.forName(mTelephonyMgr.getClass().getName());
                        Method method = forName.getMethod("getPhoneCount");
                        method.setAccessible(true);
                        int phoneCount = (Integer) method.invoke(mTelephonyMgr);

                        Method method2 = null;
                        for (int i = 0; i < phoneCount; ++i) {
                            method2 = TelephonyManager.class.getMethod("getDeviceId", new Class[]{Integer.TYPE});
                            method2.setAccessible(true);
                            String imeiitem = (String) method2.invoke(mTelephonyMgr, new Object[]{Integer.valueOf(i)});
                            if (imeiitem != null && !imeiitem.equals("") && imeiitem.length() == 15) {
                                imei = imeiitem;
                                break;
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        } else {
            // A null or empty id becomes an empty string, so a normal return from this method is
            // never null.
            imei = "";
        }
        deviceId = imei;

        return deviceId;

    }

    /**
     * Returns an empty string without the Wi-Fi state permission. Below API 23 the value comes
     * from the current Wi-Fi connection info, with an empty string on any exception.
     */
    public static String getMacAddress(Context context) {
        String mac = "";
        if (AdUtil.hasPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi.getConnectionInfo();
                    mac = info.getMacAddress();
                    AdLog.debug(mac);
                } catch (Exception e) {
                    mac = "";
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 on, the value is the secure setting named bluetooth_address instead;
                // Settings.Secure.getString returns null when the setting is absent.
                mac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
            }
        }

        return mac;
    }

    public static String getIpAddress(Context context) {
        String dataIP;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled())
            dataIP = intToIpString(wifiManager.getConnectionInfo().getIpAddress());
        else
            dataIP = getLocalIpAddress();
        // With no address at all (offline) the ip is left blank.
        if (dataIP == null)
            return "";
        // Parts are split on literal dots; a string with no dots, such as an IPv6 form, is a
        // single part longer than two characters and passes through unchanged.
        String[] spIP = dataIP.split("\\.");
        //若字符串长度为1，则前面补充“00”，结果示例：001.
        //若字符串长度为2，则前面补充“0”，结果示例：021.
        String fixData = "";
        for (String item : spIP) {
            if (item.length() == 1) {
                item = "00" + item;
            } else if (item.length() == 2) {
                item = "0" + item;
            }
            fixData += item + ".";
        }
        fixData = fixData.substring(0, fixData.length() - 1);
        return fixData;
    }

    /**
     * Collects ip, connection type, IMSI, cell and nearby Wi-Fi into one object. The type key is
     * set only when an active network is available and connected; otherwise no type is sent.
     */
    public static JSONObject buildNetworkInfo(Context ctx) throws JSONException {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Starting at UNKNOWN means a denied read falls to the default branch, so a mobile
        // connection is then reported as 2.
        int netWorkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            netWorkType = telephonyManager.getNetworkType();
        } catch (SecurityException e) {
            AdLog.error(e);
        }
        ConnectivityManager conManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        JSONObject networkInfoObj = new JSONObject();
        networkInfoObj.put("ip", getIpAddress(ctx));
        int type;
        // Wi-Fi maps to 1; mobile first writes 2 and then overwrites it according to the radio
        // technology, and any other connected transport is reported as 2.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                networkInfoObj.put("type", 1);
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                networkInfoObj.put("type", 2);

                switch (netWorkType) {
                    // 1xRTT, GPRS, EDGE, CDMA and iDEN map to 3.
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkInfoObj.put("type", 3);
                        break;
                    // EVDO revisions 0 and A map to 4, as do the HSPA family, UMTS, eHRPD and EVDO
                    // B below; LTE maps to 5, and any other technology, unknown included, stays 2.
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:

                        networkInfoObj.put("type", 4);
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkInfoObj.put("type", 4);
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkInfoObj.put("type", 5);
                        break;
                    default:
                        networkInfoObj.put("type", 2);
                        break;
                }
            } else {
                networkInfoObj.put("type", 2);
            }
        }

        // imsi is added only when the subscriber id can be read; a SecurityException or a null
        // result leaves it out.
        String subscriberId = null;
        try {
            subscriberId = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            AdLog.error(e);
        }
        if (subscriberId != null) {
            networkInfoObj.put("imsi", subscriberId);
        }

        // getCellularInfo returns an empty object rather than null when nothing is known, so
        // cellular is present even then.
        if (RequestBuilder.getCellularInfo(ctx) != null) {
            networkInfoObj.put("cellular", RequestBuilder.getCellularInfo(ctx));
        }

        // wifis holds at most the five strongest access points, and is an empty array when none
        // can be read.
        networkInfoObj.put("wifis", RequestBuilder.getWifiScanList(ctx));
        return networkInfoObj;
    }

    /**
     * Returns true if any network whose type name is WIFI is connected, looking at all networks
     * rather than only the active one; returns false when the manager or its list is missing.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; ++i) {
                    if (networkInfos[i].getTypeName().equals("WIFI") && networkInfos[i].isConnected())
                        return true;

                }

            }
        }

        return false;
    }

    /**
     * The first caller fills the static cache from the default display, and later calls return
     * that same object, so size or rotation changes after the first call are not seen. Changing
     * the returned object changes it for every later caller.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }

        return displayMetrics;
    }

    /**
     * Uncached: read anew on each call, so it follows rotation and size changes.
     */
    public static DisplayMetrics getCurrentDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Lists up to five scan results as lowercase BSSID and rssi, strongest first, sorting the list
     * from getScanResults in place. Returns an empty array without the Wi-Fi state permission or
     * with Wi-Fi off, and whatever was added before any exception.
     */
    public static JSONArray getWifiScanList(Context context) {
        JSONArray array = new JSONArray();
        try {
            if (AdUtil.hasPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE)) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    // strongest signal first
                    Collections.sort(scanResults, new Comparator<ScanResult>() {
                        @Override
                        public int compare(ScanResult one, ScanResult other) {
                            // Sorts by level in descending order: levels are negative dBm, so -40
                            // comes before -70, and the subtraction of two such small values
                            // cannot overflow.
                            return other.level - one.level;
                        }
                    });

                    for (int i = 0; i < scanResults.size() && i < 5; i++) {
                        ScanResult result = scanResults.get(i);
                        String mac = result.BSSID.toLowerCase();
                        JSONObject object = new JSONObject();
                        object.put("mac", mac);
                        // rssi is sent as a positive magnitude; a level of -67 dBm becomes 67.
                        object.put("rssi", Math.abs(result.level));
                        array.put(object);
                    }
                }
            }
        } catch (Exception e) {
            AdLog.error(e);

        }
        return array;
    }



}
