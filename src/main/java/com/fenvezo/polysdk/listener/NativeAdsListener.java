package com.fenvezo.polysdk.listener;

import com.fenvezo.polysdk.view.NativeAdsResponse;

import java.util.ArrayList;

public interface NativeAdsListener {
    public void onAdReady(ArrayList<NativeAdsResponse> arg0);

    public void onAdFailed(String arg0);

}
