package com.fenvezo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;

/**
 * Throttles the app config pull: once per poll interval ("pi" minutes of the saved config) and at
 * most three attempts a day.
 */
public class AdConfig {
    public static String cachedChannel;

    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    public static boolean shouldPullPolyConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        if (sp.getBoolean("ac_sp_isfirst", true)) {
            return true;
        }
        long last = sp.getLong("ac_last_time", 0);
        return System.currentTimeMillis() - last > AdCache.getPollInterval(context) * 60 * 1000;
    }

    public static boolean canPullConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        if (!isToday(sp.getLong("ac_pull_time", 0))) {
            return true;
        }
        return sp.getInt("ac_pull_count", 0) < 3;
    }

    /**
     * A failed (or not yet answered) pull counts as an attempt of the day; a successful one resets
     * the count.
     */
    public static void recordConfigPull(Context context, boolean success) {
        SharedPreferences sp = context.getSharedPreferences("fenvezo_poly_config", Context.MODE_PRIVATE);
        int count = isToday(sp.getLong("ac_pull_time", 0)) ? sp.getInt("ac_pull_count", 0) : 0;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ac_pull_count", success ? 0 : count + 1);
        editor.putLong("ac_pull_time", System.currentTimeMillis());
        editor.commit();
    }

    private static boolean isToday(long time) {
        return dayFormat.format(time).equals(dayFormat.format(System.currentTimeMillis()));
    }
}
