// Stand-in for Umeng's analytics SDK (an analytics service): the served jar needs Umeng's common
// SDK, whose classes this JVM refuses to verify. The screens report their sessions here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
