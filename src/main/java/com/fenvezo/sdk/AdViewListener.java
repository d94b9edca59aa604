/*
 * Callbacks through an ad's life: ready or failed, shown, clicked, dismissed and switched.
 */
package com.fenvezo.sdk;

/**
 * AdView 的广告事件监听器
 */
public interface AdViewListener {
    void onAdReady();

    void onAdFailed(String reason);

    void onAdClick(String result);

    void onAdShow();

    void onAdDismissed();

    void onAdSwitch();
}
