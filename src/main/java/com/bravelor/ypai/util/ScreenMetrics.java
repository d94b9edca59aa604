/*
 * Caches the display density and the shorter and longer screen sides, in pixels, in static fields
 * filled on first use. The value -1 marks a field as not yet read. Each getter calls init only
 * while its own side is still unset.
 */
package com.bravelor.ypai.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕分辨率 单位像素 及密度
 *
 */
public class ScreenMetrics {
    private static float density = -1f;
    private static int shortSide = -1;
    private static int longSide = -1;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Only density guards the read, so the sides are read once and later display changes are
        // not picked up.
        if (density == -1f) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
            if (dm.widthPixels < dm.heightPixels) {
                shortSide = dm.widthPixels;
                longSide = dm.heightPixels;
            } else {
                longSide = dm.widthPixels;
                shortSide = dm.heightPixels;
            }
        }
    }

    /** 宽或高中较小的值 */
    public static int getShortSide(Context context) {
        if (shortSide > 0) {
            return shortSide;
        }
        init(context);
        return shortSide;
    }

    /** 宽或高中较大的值 */
    public static int getLongSide(Context context) {
        if (longSide > 0) {
            return longSide;
        }

        init(context);
        return longSide;
    }


}
