/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null"
 * before it reaches Log.
 */
package com.bravelor.ypai.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    /**
     * Tag used only by the one-argument log and print.
     */
    private static final String TAG = "ypai";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        // Verbose level, unlike log, which writes at debug.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
