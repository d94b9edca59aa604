/*
 * Static helpers for SDK start-up: resolving the app id from manifest meta-data or a stored
 * default, saving that default, starting the config fetch, and splitting a timestamp into hour and
 * minute.
 */
package com.fenvezo.polysdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

class PolyHelper {

    /**
     * The manifest meta-data FENVEZO_POLY_APPID takes precedence. Otherwise the stored default is
     * used, or "" if none was saved.
     */
    public static String getAppId(Context context) {
        String appId=readMetaData(context, AdConfig.APPID_MANIFEST);
        if("Unknown".equals(appId)){
            // readMetaData returns "Unknown" when the meta-data is absent or unreadable, so the
            // stored default is used in exactly those cases.
            appId=context.getSharedPreferences("fenvezo_poly_config",Context.MODE_PRIVATE).getString("fenvezo_poly_default_appid","");
        }
        return appId;
    }

    /**
     * This only starts the config fetch; fetchConfig decides whether a request is actually made.
     */
    public static void initSdk(Context context, String appid) {
        AdLog.debug("initPolySDK");
        PolyConfigLoader.fetchConfig(context,appid);
    }

    public static int[] getHourAndMinute(long currentTime) {
        int month, day, hour, min;
        String currentTimeStr = null;
        // With this pattern and a four-digit year, the first dash is at index 4 and "---" at index
        // 10. Hour is therefore read from indices 13 to 14, and minute from the two characters
        // after the first colon at 15.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd---HH:mm:ss");//时间格式
        int[] result=new int[2];
        currentTimeStr = sdf.format(new Date(currentTime));
        int dashIndex = currentTimeStr.indexOf("-");
        int separatorIndex = currentTimeStr.indexOf("---");
        int colonIndex = currentTimeStr.indexOf(":");

        // Day and month are parsed but not returned; only hour and minute go into result.
        day = Integer.parseInt(currentTimeStr.substring(dashIndex + 4, separatorIndex));// 日
        month = Integer.parseInt(currentTimeStr.substring(dashIndex + 1,
                dashIndex + 3));// 月

        hour = Integer.parseInt(currentTimeStr.substring(separatorIndex + 5 - 2,
                separatorIndex + 5));// 小时
        min = Integer.parseInt(currentTimeStr.substring(colonIndex + 1, colonIndex + 3));// 分钟

        result[0] = hour;
        result[1] = min;

        AdLog.debug("getHourAndMin:  "+result);
        return result;

    }

    public static void saveDefaultAppId(Context context,String appid){
        SharedPreferences sharedPreferences=context.getSharedPreferences("fenvezo_poly_config",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("fenvezo_poly_default_appid",appid);
        editor.commit();
    }

    /**
     * Returns "Unknown" when the key is absent, metaData is null or an exception is thrown. Any
     * other value goes through toString, so numeric meta-data becomes its decimal text.
     */
    private static String readMetaData(Context context, String key) {
        String result = "Unknown";
        try {
            //读取AndroidManifest中的meta-data
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai && null != ai.metaData) {
                Object value = ai.metaData.get(key);
                if (value != null) {
                    result = value.toString();
                    if (null == result) {
                        result = "Unknown";
                        AdLog.warn("Could not read "+key+" meta-data from AndroidManifest.xml.");
                    }
                }
            }
        } catch (Exception e) {
            result = "Unknown";
            AdLog.warn("Could not read "+key+" meta-data from AndroidManifest.xml.");
            e.printStackTrace();
        }
        return result;
    }
}
