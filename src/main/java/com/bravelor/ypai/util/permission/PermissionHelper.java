/*
 * Checks whether a set of runtime permissions are all granted, through one lazily created shared
 * instance.
 */
package com.bravelor.ypai.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查
 */
public class PermissionHelper {

    private static PermissionHelper instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * 全部授予才返回 true
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted. An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
