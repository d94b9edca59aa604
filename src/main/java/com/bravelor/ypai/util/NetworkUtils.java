/*
 * Maps the device's connection state through ConnectivityManager to 0 (none), 1 (WiFi) or 2
 * (mobile). The active network must exist and be connected before the per-type entries are
 * checked.
 */
package com.bravelor.ypai.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return 0 无网络，1 WiFi，2 移动网络
     */
    public static int getNetworkType(Context context) {
        if (context == null) {
            return 0;
        }
        ConnectivityManager connectMgr = getConnectivityManager(context);
        if (null != connectMgr) {
            try {
                NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
                // With no connected active network, the type checks are skipped and the result is
                // 0.
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    // A device without a mobile or WiFi radio gives null for that lookup.
                    NetworkInfo mobInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State mobState = mobInfo != null ? mobInfo.getState() : null;
                    NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
                    // Mobile is checked first, so if both mobile and WiFi are connected or
                    // connecting, the result is 2.
                    if (mobState == NetworkInfo.State.CONNECTED) {
                        return 2;
                    } else if (mobState == NetworkInfo.State.CONNECTING) {
                        return 2;
                    } else if (wifiState == NetworkInfo.State.CONNECTED) {
                        return 1;
                    } else if (wifiState == NetworkInfo.State.CONNECTING) {
                        return 1;
                    } else if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return 2;
                    }
                }
            } catch (Exception e) {

            }
        }
        return 0;
    }
}
