/*
 * Maps each ad kind to the fixed integer code that getValue returns, from 1 for Banner to 9 for
 * CustomSplash.
 */
package com.fenvezo.sdk;

/**
 * 广告尺寸类型，值与 AdView 中的 adSize 对应
 */
public enum AdSize {
    Banner(1),
    SplashAd(2),
    InterstitialAd(3),
    NativeAd(4),
    FloatAd(5),
    Video(6),
    NativeBanner(7),
    NativeInterstial(8),
    CustomSplash(9);

    private final int value;

    AdSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
