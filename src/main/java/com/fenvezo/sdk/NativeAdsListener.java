/*
 * Receives a loaded native ad as JSON, or the reason it failed.
 */
package com.fenvezo.sdk;

import org.json.JSONObject;

/**
 * 原生广告事件监听器
 */
public interface NativeAdsListener {
    void onAdReady(JSONObject response);

    void onAdFailed(String reason);
}
