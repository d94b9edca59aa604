/*
 * Static helpers around three kinds of persisted SDK data. These are values in the "default"
 * SharedPreferences file, a JSON array of downloaded-APK records in a file under
 * fenvezo.sdk/.fenvezoKds, and a debug flag written to a file under fenvezo.sdk/fenvezo.debug. The
 * APK record methods all go through getApkInfoPath, which also creates its directory, and match
 * records by their md5url field. Read failures are logged or printed and turned into empty
 * defaults instead of being thrown.
 */
package com.fenvezo.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefsStore {

	/**
	 * Name of the SharedPreferences file used by every preferences access here except getPolySlot.
	 */
	static String prefsName = "default";

	public static String getAuthority(Context context) {
		SharedPreferences sharePres = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Returns an empty string when no authority has been stored.
		return sharePres.getString("fenvezo_apk_authority", "");
	}

	public static void setAuthority(Context context, String authority) {
		SharedPreferences sharePres = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = sharePres.edit();
		localEditor.putString("fenvezo_apk_authority", authority);
		// commit() writes synchronously before returning.
		localEditor.commit();
	}

	/**
	 * Rewrites the record file with every record whose md5url differs from md5Url, then appends
	 * the new record, so each md5url appears once. For example, saving A over [A, B] yields [B,
	 * A-new]. A record without md5url makes getString throw, and the save is abandoned with the
	 * file unchanged.
	 */
	public static void saveApkInfo(Context context, String md5Url, String apkPath, String pkgName, String versionCode) {
		String apkInfoPath;
		try {
			JSONArray apkList = new JSONArray();
			apkInfoPath = getApkInfoPath(context);
			String apkJsonString = AdUtil.readFile(apkInfoPath);
			if (AdUtil.isNotEmpty(apkJsonString)) {
				apkList = new JSONArray(apkJsonString);
			}

			if (apkList.length() == 0) {
				apkList = new JSONArray();
			}

			JSONArray newApkList = new JSONArray();
			for (int i = 0; apkList.length() > 0 && i < apkList.length(); i++) {
				JSONObject apkInfo = (JSONObject) apkList.get(i);
				String md5 = apkInfo.getString("md5url");
				if (!md5.equals(md5Url)) {
					newApkList.put(apkInfo);
				}
			}

			JSONObject savedObject = new JSONObject();
			savedObject.put("md5url", md5Url);
			savedObject.put("apkpath", apkPath);
			savedObject.put("pkg_name", pkgName);
			savedObject.put("version_code", versionCode);

			newApkList.put(savedObject);

			AdUtil.writeFile(newApkList.toString(), apkInfoPath);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences sharePres = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sharePres.edit();
		et.putBoolean(key, value);
		et.commit();
	}

	/**
	 * Writes "true" or "false" to fenvezo_debug inside the debug directory, which is external when
	 * storage is mounted and the files directory otherwise. Any failure there is ignored, and
	 * RequestBuilder.debugMode is set to enable in every case.
	 */
	public static void setDebugEnabled(Context context, boolean enable) {
		try {
			String path;
			AdUtil.prepareDebugDir(context);
			String state;
			state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk"
						+ "/fenvezo.debug" + File.separator + context.getPackageName();
			} else {
				path = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk"
						+ "/fenvezo.debug" + File.separator + context.getPackageName();
			}
			File debugDir = new File(path);
			if (!debugDir.exists()) {
				debugDir.mkdirs();
			} else {
				// A plain file at the directory path is deleted and replaced by a directory.
				if (debugDir.exists() && debugDir.isFile()) {
					debugDir.delete();
					debugDir.mkdirs();
				}
			}

			String savedPath = path + File.separator + "fenvezo_debug";
			AdUtil.writeFile(String.valueOf(enable), savedPath);
		} catch (Exception ex) {
		}
		RequestBuilder.debugMode = enable;
	}

	/**
	 * Returns {appId, slotId} from the fenvezo_poly_config preferences, or null when no slot JSON
	 * is stored. The slot JSON maps each ad type to a nested JSON string keyed by publisher id;
	 * sspId 1 to 4 select banner, splash, interstial and native. For sspId 2 and publishId 7, the
	 * second entry is the "7" value inside fenvezo_jsslotid_splash.
	 */
	public static String[] getPolySlot(Context context, int sspId, int publishId) {
		String[] strings = null;
		try {
			strings = new String[2];
			SharedPreferences sp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
			strings[0] = sp.getString("fenvezo_jsappid", "");
			String json = sp.getString("fenvezo_jsslotid", "");
			if (!AdUtil.isNotEmpty(json))
				return null;
			JSONObject jsonObject = new JSONObject(json);
			String slotJson = "";
			// Any other sspId leaves slotJson empty, so parsing it below throws, the error is
			// logged and strings[1] stays null.
			switch (sspId) {
			case 1:
				slotJson = jsonObject.optString("fenvezo_jsslotid_banner");
				break;

			case 2:
				slotJson = jsonObject.optString("fenvezo_jsslotid_splash");
				break;

			case 3:
				slotJson = jsonObject.optString("fenvezo_jsslotid_interstial");
				break;

			case 4:
				slotJson = jsonObject.optString("fenvezo_jsslotid_native");
				break;
			}
			JSONObject ctlJson = new JSONObject(slotJson);
			strings[1] = ctlJson.optString(String.valueOf(publishId));
		} catch (Exception e) {
			AdLog.error(e);
		}
		return strings;
	}

	/**
	 * Returns the array stored as a string under key; a missing key or text that is not a JSON
	 * array yields an empty array.
	 */
	public static JSONArray getJsonArray(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String value = sharedPreferences.getString(key, "");
		JSONArray all = new JSONArray();
		if (value != "") {
			try {
				all = new JSONArray(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return all;
		} else {
			return all;
		}
	}

	// 保存检查文件更新的时间
	public static void saveFileCheckTime(Context context) {
		SharedPreferences sharePres = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = sharePres.edit();
		localEditor.putLong("fenvezoSdk_file_check", System.currentTimeMillis());
		localEditor.commit();
	}

	// 读取info文件中存储的apk信息
	public static String getApkPath(Context context, String md5Url) {
		// Returns the first matching record's path. An empty file is turned into an exception so
		// it reaches the same catch, and any failure leaves the empty-string result.
		String apkPath = "";
		try {
			String apkInfoFilePath = getApkInfoPath(context);
			String apkJsonString = AdUtil.readFile(apkInfoFilePath);
			if (!AdUtil.isNotEmpty(apkJsonString))
				throw new RuntimeException("apk file paths is null");
			JSONArray jsonArray = new JSONArray(apkJsonString);
			if (jsonArray.length() > 0) {
				for (int index = 0; index < jsonArray.length(); index++) {
					JSONObject apkInfo = (JSONObject) jsonArray.get(index);
					String md5 = apkInfo.getString("md5url");
					if (md5Url.equals(md5)) {
						apkPath = apkInfo.getString("apkpath");
						break;
					}
				}
			}
		} catch (Exception e) {
			AdLog.error(e);
		}
		return apkPath;
	}

	// 两次文件检查更新的间隔是否大于1个星期
	public static boolean isFileCheckExpired(Context context) {
		SharedPreferences sharePres = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		long lastCheckTime = sharePres.getLong("fenvezoSdk_file_check", 0);
		long now = System.currentTimeMillis();
		// 7 * 24 * 3600 * 1000 is 604800000 ms, within int range, so the int product does not
		// overflow. A stored 0 means no check has been saved yet and counts as expired.
		return (lastCheckTime == 0 || (now - lastCheckTime) > 7 * 24 * 3600 * 1000);
	}

	/**
	 * Unlike the debug and log paths, external storage is chosen only when it is mounted and
	 * WRITE_EXTERNAL_STORAGE is granted. The .fenvezoKds directory is created on every call,
	 * replacing a plain file of that name, before the record file path is returned.
	 */
	private static String getApkInfoPath(Context context) {
		String rootPath;
		AdUtil.prepareSdkDir(context);
		String state = Environment.getExternalStorageState();
		PackageManager manager = context.getPackageManager();
		if (Environment.MEDIA_MOUNTED.equals(state) && manager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk" + File.separator + ".fenvezoKds";
		} else {
			rootPath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk" + File.separator + ".fenvezoKds";
		}

		File rootFile = new File(rootPath);
		if (rootFile.exists() && !rootFile.isDirectory()) {
			rootFile.delete();
			rootFile.mkdirs();
		} else if (!rootFile.exists()) {
			rootFile.mkdirs();
		}

		String apkInfoPath = rootPath + File.separator + "fenvezo_apks_infos";
		AdLog.debug("fenvezo sdk apks info path:  " + apkInfoPath);
		return apkInfoPath;
	}

	/**
	 * Same lookup as getApkPath, returning the matching record's version_code or "".
	 */
	public static String getVersionCode(Context context, String md5Url) {
		String versionCode = "";
		try {
			String apkInfoFilePath = getApkInfoPath(context);
			String apkJsonString = AdUtil.readFile(apkInfoFilePath);
			if (!AdUtil.isNotEmpty(apkJsonString))
				throw new RuntimeException("apk file paths is null");

			JSONArray jsonArray = new JSONArray(apkJsonString);
			if (jsonArray.length() > 0) {
				for (int index = 0; index < jsonArray.length(); index++) {
					JSONObject apkInfo = (JSONObject) jsonArray.get(index);
					String md5 = apkInfo.getString("md5url");
					if (md5Url.equals(md5)) {
						versionCode = apkInfo.getString("version_code");
						break;
					}
				}
			}
		} catch (Exception e) {
			AdLog.error(e);
		}
		return versionCode;
	}

	/**
	 * Same lookup as getApkPath, returning pkg_name or "".
	 */
	public static String getPkgName(Context context, String md5Url) {
		String pkgName = "";
		try {
			String apkInfoFilePath = getApkInfoPath(context);
			String apkJsonString = AdUtil.readFile(apkInfoFilePath);
			if (!AdUtil.isNotEmpty(apkJsonString))
				throw new RuntimeException("apk file paths is null");

			JSONArray jsonArray = new JSONArray(apkJsonString);
			if (jsonArray.length() > 0) {
				for (int index = 0; index < jsonArray.length(); index++) {
					JSONObject apkInfo = (JSONObject) jsonArray.get(index);
					String md5 = apkInfo.getString("md5url");
					if (md5Url.equals(md5)) {
						pkgName = apkInfo.getString("pkg_name");
						break;
					}
				}
			}
		} catch (Exception e) {
			AdLog.error(e);
		}
		return pkgName;
	}

	/**
	 * Returns false for a key that was never stored.
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, false);
	}
}
