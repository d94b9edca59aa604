// Stand-in for the Shumei device-fingerprint SDK (not served): b() returns this install's device id.
package com.ishumei.g;

import java.util.UUID;

public class a {

    private static final String DEVICE_ID = UUID.randomUUID().toString().replace("-", "");

    public static String b() {
        return DEVICE_ID;
    }
}
