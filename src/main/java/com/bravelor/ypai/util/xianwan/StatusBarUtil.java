/*
 * Colors the system status bar of a window, or pads views so their content clears the bar. On
 * Lollipop and later, the window paints its own bar background in the requested color. On KitKat,
 * the bar is made translucent and a colored View of status-bar height is added to the decor view
 * instead. withAlpha combines each color with an alpha factor, and the bar height comes from the
 * platform dimen or a 24dp fallback. defaultColor and defaultAlpha are shared static settings that
 * applyDefaultStatusBar reads.
 */
package com.bravelor.ypai.util.xianwan;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    /**
     * Both fields stay zero until the app assigns them; with a zero alpha, withAlpha returns 0, a
     * fully transparent color.
     */
    public static int defaultColor;
    public static float defaultAlpha;

    public static int withAlpha(int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        // A color whose alpha byte is zero counts as opaque (255), so 0x336699 is treated as
        // 0xFF336699. Example: 0x80FF0000 with alpha 0.5 gives 128 * 0.5 = 64, so the result is
        // 0x40FF0000.
        int colorAlpha = (color & 0xff000000) == 0 ? 255 : color >>> 24;
        int a = (int) (colorAlpha * alpha) << 24;
        return (color & 0xffffff) | a;
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the platform's own dimen; if that id is not found, it falls back to 24dp converted
        // with the system display metrics.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        } else {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, Resources.getSystem().getDisplayMetrics());
        }
    }

    /**
     * 在Activity中使用该方法应用默认状态栏颜色。
     */
    public static void applyDefaultStatusBar(Activity activity) {
        applyStatusBarColor(activity, defaultColor, defaultAlpha);
    }

    /**
     * 在Activity中使用该方法应用状态栏颜色。
     *
     * @param color 颜色值
     * @param alpha 透明度
     */
    public static void applyStatusBarColor(Activity activity, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        setWindowStatusBarColor(activity.getWindow(), color, alpha);
    }

    /**
     * 设置顶部padding
     */
    public static void applyStatusBarPadding(Context context, View topView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            // Only a fixed positive height grows; MATCH_PARENT and WRAP_CONTENT are negative
            // constants and are left alone, as is 0. The padding below is added in every case, so
            // each call adds the bar height once more.
            if (layoutParams != null && layoutParams.height > 0) {
                layoutParams.height += getStatusBarHeight(context);
            }
            topView.setPadding(
                    topView.getPaddingLeft(),
                    topView.getPaddingTop() + getStatusBarHeight(context),
                    topView.getPaddingRight(),
                    topView.getPaddingBottom()
            );
        }
    }

    /**
     * 在根布局中添加状态栏高度View设置颜色，达到状态栏颜色效果
     *
     * @param container 根布局
     * @param color     状态栏颜色
     * @param alpha     透明度
     */
    public static void addStatusBarView(ViewGroup container, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusColor = withAlpha(color, alpha);
            // The android.R.id.custom id tags the added view, so repeated calls recolor it instead
            // of stacking new ones. A fully transparent color never creates the view, but an
            // existing one is still recolored.
            View statusBarView = container.findViewById(android.R.id.custom);
            if (statusBarView == null && statusColor != 0) {
                statusBarView = new View(container.getContext());
                statusBarView.setId(android.R.id.custom);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(container.getContext()));
                // 通过添加View达到改变状态栏颜色的目的
                container.addView(statusBarView, layoutParams);
            }
            if (statusBarView != null) {
                statusBarView.setBackgroundColor(statusColor);
            }
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param color 颜色
     * @param alpha 透明度
     */

    public static void setWindowStatusBarColor(Window window, int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status has to be cleared for setStatusBarColor to show, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(withAlpha(color, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            addStatusBarView((ViewGroup) window.getDecorView(), color, alpha);
            // KitKat returns here, so the layout flags below are applied only on the Lollipop
            // path.
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            //内容布局延伸到状态栏下方
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // Flags are OR-ed into the current visibility so that system UI flags already set are
            // kept.
            int visibility = window.getDecorView().getSystemUiVisibility() | flag;
            window.getDecorView().setSystemUiVisibility(visibility);
        }
    }

}
