// Stand-in for GDT's banner listener (not served).
package com.qq.e.ads.banner;

public interface BannerADListener {

    void onNoAD(int errorCode);

    void onADReceiv();

    void onADOpenOverlay();

    void onADLeftApplication();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADCloseOverlay();
}
