/*
 * Passes each message through a level check and then to android.util.Log. Each public method
 * checks isLoggable first and returns -1 when the level is off; otherwise it returns Log's own
 * result. The exception variants also render the stack trace to text for writeLog.
 */
package com.fenvezo.polysdk.view;

import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging helper for logcat under the tag FENVEZO. Only INFO and above pass isLevelEnabled, so every
 * debug call returns -1 and logs nothing.
 */
public final class AdLog {
	protected static final String FENVEZO = "adroipoly";

	static {
		initialize();
	}

	public static void initialize() {
	}

	public static boolean isLoggable(int logType) {
		return isLevelEnabled(FENVEZO,logType);
	}

    /**
     * The tag argument is not consulted. Only level is compared with Log.INFO, so WARN and ERROR
     * pass while VERBOSE and DEBUG do not.
     */
    public static boolean isLevelEnabled(String tag, int level) {
		if (level >= Log.INFO) {
			return true;
		}

		return false;
    }

    public static int debug(Object... args) {
		if(!isLoggable(Log.DEBUG))
			return -1;

		// The joined text re-enters debug(String), which checks the level a second time.
		return debug(joinArgs(args));
	}

    public static int debug(String string) {
		if(!isLoggable(Log.DEBUG))
			return -1;

		writeLog(FENVEZO, string);

		return Log.d(FENVEZO, string);
	}

    public static int debug(Throwable e) {
		// An empty message is passed, so the logged text is just a newline followed by the stack
		// trace.
		return debug("",e);
    }

    public static int error(Throwable e) {
		return error("",e);
    }


	public static int debug(String string, Throwable e) {
		if (!isLoggable(Log.DEBUG))
			return -1;
		writeLogWithStack(FENVEZO, string, e);
		return Log.d(FENVEZO, string, e);
	}

	public static int warn(String string) {
        if (!isLoggable(Log.WARN))
			return -1;

		writeLog(FENVEZO, string);
		return Log.w(FENVEZO, string);
    }

    public static int error(String string) {
		if(!isLoggable(Log.ERROR))
			return -1;

		writeLog(FENVEZO, string);
		return Log.e(FENVEZO, string);
	}

    public static int error(String string, Throwable e) {
        if (!isLoggable(Log.ERROR))
			return -1;

		writeLogWithStack(FENVEZO, string, e);
		return Log.e(FENVEZO, string, e);
    }
    
    private static void writeLogWithStack(String tag, String message,
			Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The trace is printed into sw through pw, then appended after the message and a newline.
        e.printStackTrace(pw);

		writeLog(tag, new StringBuilder(message).append("\n").append(sw.toString()).toString());

        pw.close();
        try {
			sw.close();
		} catch (IOException e1) {
			Log.w("Log.debug", "", e1);
		}
	}

    /**
     * StringBuilder.append prints null as "null", and every argument is followed by one space:
     * {"a", 3} gives "a 3 " with a trailing space.
     */
    private static String joinArgs(Object[] args) {
		StringBuilder sb = new StringBuilder();
        for (Object object : args) {
            sb.append(object);
            sb.append(' ');
        }
		return sb.toString();
	}

	static private synchronized void writeLog(String owner, String text) {

	}
}
