/*
 * Constants for the app id key name, the native template ids and the ad type codes that AdView
 * switches on to choose its holder.
 */
package com.fenvezo.polysdk.view;

public class AdConfig {

    public static final String APPID_MANIFEST = "FENVEZO_POLY_APPID";

    // 信息流模板4种类型
    public static final int BIG_IMG = 103;// 大图
    public static final int SMALL_IMG = 101;// 小图
    public static final int THREE_IMG = 102;// 三小图
    public static final int BANNER_IMG = 104;// 横版图

    /**
     * Passed to AdView as adSize; the value decides which holder setListener builds and which one
     * onDestroyAd releases.
     */
    public static final int AD_TYPE_BANNER = 20151018;
    public static final int AD_TYPE_SPLASH = 20151019;
    public static final int AD_TYPE_FASTSPLASH = 20151027;
    public static final int AD_TYPE_INTERSTITIAL = 20151020;
    public static final int AD_TYPE_NATIVEINTERSTIAL = 20151028;// 原生插屏
    public static final int AD_TYPE_NATIVEBANNER = 20151029;// 原生banner

}
