/*
 * Holds one download record read from a JSONObject. A null record leaves every field at its Java
 * default, null for strings and 0 for numbers.
 */
package com.fenvezo.sdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo {
    String curl;
    long downloadId;
    String filepath;
    long startTime;
    String title;
    String packageName;
    JSONArray durls = null;
    JSONArray iurls =null;
    JSONArray aurls =null;

    public DownloadInfo(JSONObject info) {
        if (info != null) {
            curl = info.optString("curl", "");
            filepath = info.optString("filepath", "");
            startTime = info.optLong("starttime", 0);
            downloadId = info.optLong("downloadid", 0);

            // durl, iurl and aurl are string fields holding JSON arrays, with "[]" when they are
            // absent. If any of them fails to parse, the remaining steps are skipped, so
            // packageName and title stay null.
            try {
                durls = new JSONArray(info.optString("durl", "[]"));
                iurls = new JSONArray(info.optString("iurl", "[]"));
                aurls = new JSONArray(info.optString("aurl", "[]"));
                packageName = info.optString("package_name","");
                title = info.optString("title", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public String getCurl() {
        return curl;
    }

    public long getDownloadId() {
        return downloadId;
    }
}
