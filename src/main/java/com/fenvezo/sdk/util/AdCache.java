/*
 * Picks a folder for downloaded packages, either on external storage or in app-private files, and
 * empties it from time to time. It keeps per-file download progress in the "FENVEZO_VIDEO_INFO"
 * preferences. It also fetches two JSON configs over HTTPS on background threads, checks or
 * reshapes them, and stores them in "fenvezo_poly_config", where getPollInterval and findContentAd
 * read them back. Each of two static flags is set before its fetch thread starts and cleared in
 * that thread's finally block, so a second fetch of the same kind is skipped while one runs.
 */
package com.fenvezo.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCache {
    /**
     * Guards requestContentAdConfig. It is set on the caller's thread before the fetch thread
     * starts, so an overlapping call skips the fetch.
     */
    private static boolean requestingContentConfig = false;
    /**
     * Same guard for requestAppConfig, set before the thread starts and cleared in its finally
     * block.
     */
    private static boolean requestingAppConfig = false;
    /**
     * Returns the cache folder path only when its free space is strictly greater than reqApkSize,
     * otherwise "". For example, 40,000,000 free bytes against a request of 50,000,000 gives "".
     * It always creates the folder and, when PrefsStore reports the check as expired, clears it;
     * isApk is not read.
     */
    public static String getAvailableApkPath(Context context, long reqApkSize, boolean isApk) {
        String path = "";
        AdUtil.prepareSdkDir(context);
        // External storage is chosen only when it is mounted and this package holds
        // WRITE_EXTERNAL_STORAGE; otherwise the else branch uses context.getFilesDir().
        boolean isSdCard = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
        boolean isSdCardWrit = PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
        if (isSdCard && isSdCardWrit) {
            //如果有sd卡环境，且有读写权限，则使用sd卡存储
            String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk/fenvezo.ad.apk";
            // "fenvezo.ad.apk" is used as a directory. A regular file already at that path is
            // deleted and replaced by a directory, so listFiles and StatFs see a folder.
            File f = new File(apkPath);
            if (!f.exists()) {
                f.mkdirs();
            }else{
                if(f.exists() && f.isFile()){
                    f.delete();
                    f.mkdirs();
                }
            }
            // Free space is measured after the folder exists, because StatFs is given this exact
            // path.
            long availableSize = getAvailableSize(apkPath);
            if (availableSize > reqApkSize) {
                path = apkPath;
            }

            //清理操作
            if (PrefsStore.isFileCheckExpired(context)) {
                // Deletes each direct entry of the folder; File.delete removes files and empty
                // subfolders only, so a non-empty subfolder stays.
                File[] fileArray = f.listFiles();
                int len = fileArray.length;
                if (len > 0) {
                    int i = 0;
                    while (len > 0 && i < len) {
                        fileArray[i].delete();
                        i++;
                    }
                }
                AdLog.debug("delete  list files !!");
                // The time is saved after clearing, so the next clear waits until PrefsStore
                // reports expiry again.
                PrefsStore.saveFileCheckTime(context);
            }
        }else {
            // App-private branch with the same create, size-check and clear steps as the external
            // branch.
            String apkPath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk/fenvezo.ad.apk";
            File f = new File(apkPath);
            if (!f.exists()) {
                f.mkdirs();
            }else{
                if(f.exists() && f.isFile()){
                    f.delete();
                    f.mkdirs();
                }
            }

            long availableSize = getAvailableSize(apkPath);
            if (availableSize > reqApkSize) {
                path = apkPath;
            }

            //清理操作
            if (PrefsStore.isFileCheckExpired(context)) {
                File[] fileArray = f.listFiles();
                int len = fileArray.length;
                if (len > 0) {
                    int i = 0;
                    while (len > 0 && i < len) {
                        fileArray[i].delete();
                        i++;
                    }
                }
                AdLog.debug("delete " + apkPath+" list files !!");
                PrefsStore.saveFileCheckTime(context);
            }

            // Only this branch passes the folder to AdUtil.chmodRecursive, and it does so after
            // the size check and the clearing.
            AdUtil.chmodRecursive(apkPath);
        }
        return path;
    }

    /**
     * md5算法，返回小写十六进制字符串
     */
    public static String md5(String s) {
        MessageDigest messageDigest = null;

        String algorithm = "MD5";


        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset, so the digest is over those bytes.
            messageDigest.update(s.getBytes());
            byte[] datas = messageDigest.digest();
            // MD5 gives 16 bytes, and each byte becomes two hex characters, so the result is 32
            // characters long.
            int len = datas.length * 2;
            char str[] = new char[len];

            for (int i = 0, k = 0; i < datas.length; i++) {

                byte b = datas[i];
                // High nibble first. Since >>> on a byte sign-extends, the & 0xf keeps only four
                // bits; for example, byte 0xA3 (-93) gives 'a' then '3'.
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }

            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the platform has no MD5 provider.
        return null;
    }

    /**
     * Per-file state in "FENVEZO_VIDEO_INFO" is keyed as filename plus a suffix (_isDowning, _len,
     * _filepath, _breakpoint, _complete). Commit writes synchronously.
     */
    public static void setDownloading(Context context,String filename,int c){
        Editor editor = context.getSharedPreferences("FENVEZO_VIDEO_INFO", Context.MODE_PRIVATE).edit();
        editor.putInt(filename + "_isDowning", c);
        editor.commit();
    }

    /**
     * Stores the length under filename + "_len"; getVideoLength reads it back and returns 0 when
     * it is unset.
     */
    public static void setVideoLength(Context context,String filename,long len){
        SharedPreferences p = context.getSharedPreferences("FENVEZO_VIDEO_INFO", Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putLong(filename + "_len", len);
        editor.commit();
    }

    public static long getVideoLength(Context context,String filename){
        SharedPreferences preferences = context.getSharedPreferences("FENVEZO_VIDEO_INFO", Context.MODE_PRIVATE);
        return preferences.getLong(filename+"_len",0);
    }

    /**
     * Stores the full path, for example dir "/d", filename "ab" and suffix ".mp4" give
     * "/d/ab.mp4"; getFilePath returns "" when it is unset.
     */
    public static void setFilePath(Context context,String filename ,String dir,String fileSuffix){
        Editor editor = context.getSharedPreferences("FENVEZO_VIDEO_INFO", Context.MODE_PRIVATE).edit();
        editor.putString(filename + "_filepath", dir+File.separator+filename+fileSuffix);
        editor.commit();
    }

    public static String getFilePath(Context context,String filename){
        SharedPreferences preferences = context.getSharedPreferences("FENVEZO_VIDEO_INFO", Context.MODE_PRIVATE);
        return preferences.getString(filename+"_filepath","");
    }


    /**
     * Free bytes equal available blocks times block size, for example 1000 blocks of 4096 bytes
     * give 4,096,000.
     */
    public static long getAvailableSize(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = 0;
        long availableBlocks = 0;
        // Below API 18 only the int-returning getters exist; from API 18 on, the long ones are
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }

        return availableBlocks * blockSize;
    }

    /**
     * True only when the stored int is exactly 1; an unset key reads as 0, so the result is false.
     */
    public static boolean isComplete(Context context,String filename){
        SharedPreferences preferences = context.getSharedPreferences("FENVEZO_VIDEO_INFO", Context.MODE_PRIVATE);
        return preferences.getInt(filename+"_complete",0) == 1;
    }

    /**
     * Stores the value under filename + "_breakpoint"; getBreakpoint returns 0 when it is unset.
     */
    public static void setBreakpoint(Context context,String filename,long len){
        SharedPreferences p = context.getSharedPreferences("FENVEZO_VIDEO_INFO", Context.MODE_PRIVATE);
        Editor editor = p.edit();
        editor.putLong(filename + "_breakpoint", len);
        editor.commit();
    }

    public static long getBreakpoint(Context context,String filename){
        SharedPreferences preferences = context.getSharedPreferences("FENVEZO_VIDEO_INFO", Context.MODE_PRIVATE);
        return preferences.getLong(filename+"_breakpoint",0);
    }

    /**
     * 读取配置中的 pi 值，解析失败时返回 60
     */
    public static float getPollInterval(Context context){
        // Reads the config that saveAppConfig wrote. An empty string, or a missing "pi" (optString
        // gives ""), makes parsing throw, so 60 is returned.
        SharedPreferences preferences = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        String acCfgResult = preferences.getString("ac_info", "");

        try {
            JSONObject acCfgJobj = new JSONObject(acCfgResult);
            return Float.parseFloat(acCfgJobj.optString("pi"));
        }catch (Exception e){
        }
        return 60;
    }


    /**
     * Writes the reshaped config only if its "appid" equals the requested appId; otherwise nothing
     * is written and any older ac_info stays. When it does write, it also marks ac_sp_isfirst as
     * false and stamps ac_last_time.
     */
    private static void saveAppConfig(Context context,String appId,String config){
        String iConfig ="";
        String standardConfig = standardizeConfig(config);
        try {
            JSONObject ccJo = new JSONObject(standardConfig);
            // If standardizeConfig returned "", the JSONObject constructor throws and the catch
            // drops the response silently.
            if(appId.equals(ccJo.optString("appid"))){
                iConfig = standardConfig;
                Editor editor = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE).edit();
                editor.putString("ac_info", iConfig);
                editor.putBoolean("ac_sp_isfirst", false);
                editor.putLong("ac_last_time", System.currentTimeMillis());
                editor.commit();
            }
        }catch (Exception e){
        }
    }




    /**
     * Flattens {message, ret, result:{appid, ctype, config, pi}} into one object: message, ret,
     * appid, lowercased ctype, "result" set to the config array, and pi. Any exception, such as a
     * missing "result" or "ctype", makes it return "".
     */
    private static String standardizeConfig(String config) {
        try {
            JSONObject tmpjson = new JSONObject(config);
            Object pi = "";
            JSONObject finalConfig = new JSONObject();
            JSONArray cconfigJs = new JSONArray();

            Object msg = tmpjson.opt("message");
            Object ret = tmpjson.opt("ret");
            JSONObject resultjson = tmpjson.optJSONObject("result");

            Object appid = resultjson.opt("appid");
            // If "ctype" is absent, opt returns null and toString throws, which sends control to
            // the catch and gives "".
            Object ctype =  resultjson.opt("ctype").toString().toLowerCase();
            JSONArray configCs =  resultjson.optJSONArray("config");

            // org.json's put with a null value removes the key, so absent message, ret, appid or
            // config fields are simply left out.
            finalConfig.put("message", msg).put("ret", ret).put("appid", appid).put("ctype", ctype).put("result", configCs);

            if(resultjson.has("pi")&& !resultjson.isNull("pi")){
                // pi must parse as an int: "0" or "-5" becomes "60", while 30 is kept as given. A
                // value like "1.5" throws, and the whole result becomes "".
                int interval = Integer.parseInt(resultjson.optString("pi"));
                pi = interval <= 0 ? "60" : resultjson.opt("pi");
                finalConfig.put("pi", pi);
            }

            AdLog.debug("StandardType config: "+finalConfig.toString());
            return finalConfig.toString();
        }catch (Exception e){
            AdLog.debug(e);
        }
        return "";
    }


    /**
     * Starts a fetch only when both AdConfig checks pass, no app-config fetch is running, and the
     * network is connected.
     */
    public static void requestAppConfig(final Context context,final String appid) {
        if(AdConfig.shouldPullPolyConfig(context) && AdConfig.canPullConfig(context) && !requestingAppConfig){
            if(!AdUtil.isNetworkConnected(context)) return ;
            requestingAppConfig = true;
            // The pull is recorded before the request is made, so a fetch that fails still counts.
            AdConfig.recordConfigPull(context,false);
            final String appCfgUrl = "https://api.sdk-config.example/api/v1/adm/Appoptimal?appId=" + appid;
            Thread appCfgThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    HttpURLConnection conn = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        int response = 0;
                        bos = new ByteArrayOutputStream();
                        URL url = new URL(appCfgUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.setConnectTimeout(20000);
                        conn.setReadTimeout(20000);
                        conn.setRequestMethod("GET");
                        conn.connect();
                        response = conn.getResponseCode();
                        // The status is only logged. For codes of 400 and above, getInputStream
                        // throws, so nothing is saved.
                        AdLog.debug("GET MSG: ======> " + response + " " + conn.getRequestMethod());
                        is = conn.getInputStream();
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buf)) != -1) {
                            bos.write(buf, 0, len);
                        }
                        String cfgs = bos.toString();
                        // Tabs and line breaks become spaces, and the ends are trimmed before the
                        // JSON is parsed.
                        cfgs = cfgs.replaceAll("[\\t\\n\\r]", " ").trim();
                        saveAppConfig(context,appid,cfgs);
                    } catch (Exception e) {
                        AdLog.debug(e);
                    }finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (bos != null) {
                                bos.close();
                            }
                            conn.disconnect();
                        } catch (Exception e) {
                        }
                        // Cleared in finally, so a later call can fetch again even after a failed
                        // request.
                        requestingAppConfig = false;
                    }
                }
            });
            appCfgThread.start();
        }
    }


    /**
     * Same fetch pattern as requestAppConfig, gated only by AdUtil.shouldRefreshContentAd and the
     * network. No pull is recorded before the thread starts.
     */
    public static void requestContentAdConfig(final Context context, final String appid){
        if(AdUtil.shouldRefreshContentAd(context) && !requestingContentConfig){
            if(!AdUtil.isNetworkConnected(context)) return ;
            AdLog.debug("requestContentAdConfig");
            requestingContentConfig = true;
            final String appCfgUrl = "https://api.sdk-config.example/api/v1/content/config?appId=" + appid;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    HttpURLConnection conn = null;
                    ByteArrayOutputStream bos = null;
                    try {
                        int response = 0;
                        bos = new ByteArrayOutputStream();
                        URL url = new URL(appCfgUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.setConnectTimeout(20000);
                        conn.setReadTimeout(20000);
                        conn.setRequestMethod("GET");
                        conn.connect();
                        response = conn.getResponseCode();
                        AdLog.debug("request content config GET MSG: ======> " + response + " " + conn.getRequestMethod());
                        is = conn.getInputStream();
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buf)) != -1) {
                            bos.write(buf, 0, len);
                        }
                        AdLog.debug("content ad config: "+ bos.toString());
                        String cfgs = bos.toString();
                        cfgs = cfgs.replaceAll("[\\t\\n\\r]", " ").trim();
                        // The raw body is stored as it is, without the reshaping that app configs
                        // get.
                        saveContentAdConfig(context, cfgs);
                    } catch (Exception e) {
                        AdLog.error(e);
                    }finally {
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (bos != null) {
                                bos.close();
                            }
                            conn.disconnect();
                        } catch (Exception e) {
                            AdLog.error(e);
                        }
                        // Cleared after the streams are closed, even when the request failed.
                        requestingContentConfig = false;
                    }
                }
            });
            thread.start();
        }

    }

    /**
     * Stores the body only when "ret" is 1; a missing "ret" reads as 0 and nothing is stored. When
     * stored, it also saves the refresh time and marks the first-load flag false.
     */
    public static void saveContentAdConfig(Context context, String cfgs) {
        try{
            JSONObject jo = new JSONObject(cfgs);
            int ret = jo.optInt("ret");
            if(ret!=1){
                return;
            }
            SharedPreferences polyConfigSp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
            Editor editor = polyConfigSp.edit();
            editor.putLong("content_ad_sp_last_refreshtime",System.currentTimeMillis());
            editor.putString("content_ad_sp_config",cfgs);
            editor.putBoolean("content_ad_sp_isfirst",false);
            editor.commit();
        }catch (Exception e){
            AdLog.error(e);
        }
    }

    /**
     * Returns the first entry of result.config whose "id" string equals id. It returns null when
     * none matches, when nothing has been stored ("" fails to parse and is logged), or when
     * "result" is missing.
     */
    public static JSONObject findContentAd(Context context, String id) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
            String cfgs = preferences.getString("content_ad_sp_config","");
            JSONObject jo = new JSONObject(cfgs);

            JSONArray config = jo.optJSONObject("result").optJSONArray("config");
            // A missing "config" array gives a loop bound of 0, so the method falls through to
            // null.
            for (int i = 0; i < (config != null ? config.length() : 0); i++) {
                JSONObject obj = config.getJSONObject(i);
                if(id.equals(obj.optString("id"))){
                    return obj;
                }
            }

        }catch (Exception e){
            AdLog.error(e);
        }
        return null;
    }
}
