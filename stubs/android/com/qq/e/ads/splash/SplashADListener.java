// Stand-in for GDT's splash listener (not served).
package com.qq.e.ads.splash;

public interface SplashADListener {

    void onADPresent();

    void onADDismissed();

    void onNoAD(int errorCode);

    void onADClicked();
}
