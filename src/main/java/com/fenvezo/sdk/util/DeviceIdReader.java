package com.fenvezo.sdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceIdReader {

    /**
     * The device id of one SIM slot, or null when the API is missing, the permission is not
     * granted or the slot has none.
     */
    public static String getDeviceIdForSlot(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return tm.getImei(slot);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return tm.getDeviceId(slot);
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
        return null;
    }
}
