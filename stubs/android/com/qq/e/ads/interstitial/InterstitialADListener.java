// Stand-in for GDT's interstitial listener (not served).
package com.qq.e.ads.interstitial;

public interface InterstitialADListener {

    void onADReceive();

    void onADExposure();

    void onADClicked();

    void onADClosed();

    void onNoAD(int errorCode);

    void onADLeftApplication();

    void onADOpened();
}
