/*
 * Wraps logcat under the tag "sdkcore" with debug, info, warn and error overloads, each gated by
 * isLoggable and also passed to writeLog. Because isLoggable admits only levels at INFO (4) or
 * higher, every debug call (DEBUG is 3) returns -1 and writes nothing. Otherwise each method
 * returns what android.util.Log returns.
 */
package com.fenvezo.sdk.util;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

public final class AdLog {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    private static final String LOG_TAG = "sdkcore";

    static {
        init();
    }

    public static int debug(String msg) {
        if (!isLoggable(Log.DEBUG)) {
            return -1;
        }
        writeLog(LOG_TAG, msg);
        return Log.d(LOG_TAG, msg);
    }

    public static int debug(String msg, Throwable tr) {
        if (!isLoggable(Log.DEBUG)) {
            return -1;
        }
        writeLogWithTrace(LOG_TAG, msg, tr);
        return Log.d(LOG_TAG, msg, tr);
    }

    public static int debug(Throwable tr) {
        // Overload resolution picks debug(String, Throwable) here, with an empty message.
        return debug("", tr);
    }

    public static int debug(Object... objs) {
        if (!isLoggable(Log.DEBUG)) {
            return -1;
        }
        // Calls debug(String), because a fixed-arity String method is chosen over the varargs one.
        return debug(joinArgs(objs));
    }

    public static void init() {

    }

    private static synchronized void writeLog(String tag, String msg) {
    }

    /**
     * Prints the throwable's stack trace into a string and hands writeLog the message, a newline
     * and that trace.
     */
    private static void writeLogWithTrace(String tag, String msg, Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        writeLog(tag, new StringBuilder(msg)
                .append("\n")
                .append(sw.toString()).toString());
        pw.close();
        try {
            sw.close();
        } catch (IOException e) {
            Log.w("Log.debug", "", e);
        }
    }

    public static boolean isLoggable(int level) {
        return AdLog.isLoggable(LOG_TAG, level);
    }

    @SuppressWarnings("unused")
    public static boolean isLoggable(String tag, int level) {
        // The tag is ignored, and the level alone decides: warn (5) and error (6) pass, while
        // debug (3) does not.
        return level >= Log.INFO;
    }

    public static int warn(String msg) {
        if (!isLoggable(Log.WARN)) {
            return -1;
        }
        writeLog(LOG_TAG, msg);
        return Log.w(LOG_TAG, msg);
    }

    public static int warn(String msg, Throwable tr) {
        if (!isLoggable(Log.WARN)) {
            return -1;
        }
        writeLogWithTrace(LOG_TAG, msg, tr);
        return Log.w(LOG_TAG, msg, tr);
    }

    public static int warn(Throwable tr) {
        return warn("", tr);
    }

    public static int error(Object... objs) {
        if (!isLoggable(Log.ERROR)) {
            return -1;
        }
        // Joins the arguments and resolves to error(String), so the same gate is checked a second
        // time.
        return error(joinArgs(objs));
    }

    public static int error(String msg) {
        if (!isLoggable(Log.ERROR)) {
            return -1;
        }
        writeLog(LOG_TAG, msg);
        return Log.e(LOG_TAG, msg);
    }

    public static int error(String msg, Throwable tr) {
        if (!isLoggable(Log.ERROR)) {
            return -1;
        }
        writeLogWithTrace(LOG_TAG, msg, tr);
        return Log.e(LOG_TAG, msg, tr);
    }

    public static int error(Throwable tr) {
        return error("", tr);
    }

    public static int info(Object... objs) {
        if (!isLoggable(Log.INFO)) {
            return -1;
        }
        return info(joinArgs(objs));
    }

    public static int info(String msg) {
        if (!isLoggable(Log.INFO)) {
            return -1;
        }
        writeLog(LOG_TAG, msg);
        return Log.i(LOG_TAG, msg);
    }

    /**
     * Appends each argument followed by a space, with null written as "null"; for example ("a", 1)
     * gives "a 1 ".
     */
    private static String joinArgs(Object[] objects) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : objects) {
            sb.append(obj).append(' ');
        }
        return sb.toString();
    }
}
