/*
 * Receives either an error text or the list of loaded content responses.
 */
package com.fenvezo.sdk;

import java.util.ArrayList;

/**
 * 内容联盟事件监听器
 */
public interface ContentAdsListener {
    void onAdFailed(String error);

    void onAdReady(ArrayList<ContentResponse> content);
}
