/*
 * Callbacks for NativeAd: a list of NativeAdsResponse items when ads load, or a failure reason
 * when they don't.
 */
package com.fenvezo.polysdk.listener;

import com.fenvezo.polysdk.view.NativeAdsResponse;

import java.util.ArrayList;

public interface NativeAdsListener {
    public void onAdReady(ArrayList<NativeAdsResponse> ads);

    public void onAdFailed(String reason);

}
