package com.bravelor.ypai;

import com.bravelor.ypai.application.MyApplication;

/**
 * The app as a device runs it: a device gives the package its native library folder, which
 * Robolectric leaves unset and Fresco's SoLoader reads.
 */
public class HostApplication extends MyApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getApplicationInfo().dataDir + "/lib";
        super.onCreate();
    }
}
