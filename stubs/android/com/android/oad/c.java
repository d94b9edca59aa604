// Stand-in for the OAD ad platform's entry point (not served): a(...) starts the platform for an app id.
package com.android.oad;

import android.content.Context;

public class c {

    /** The application context the platform was started with; OadLoader builds its ad views on it. */
    static Context context;

    /** The second argument's only caller passes null; the stand-in does not read it. */
    public static boolean a(Context ctx, Object unused, String appId) {
        if (ctx == null) {
            return false;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return true;
    }
}
