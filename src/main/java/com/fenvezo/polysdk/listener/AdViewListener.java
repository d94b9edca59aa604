package com.fenvezo.polysdk.listener;

public interface AdViewListener {

    public void onAdReady();

    public void onAdFailed(String arg0);

    public void onAdClick(String arg0);

    public void onAdShow();

    public void onAdDismissed();

    public void onAdSwitch();
    public void onAdShowFailed();

}
