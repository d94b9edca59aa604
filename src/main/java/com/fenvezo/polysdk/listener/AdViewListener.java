/*
 * Callbacks an AdView uses to tell the app about an ad's loading, failure, click, display,
 * dismissal and switching.
 */
package com.fenvezo.polysdk.listener;

public interface AdViewListener {

    public void onAdReady();

    public void onAdFailed(String reason);

    public void onAdClick(String result);

    public void onAdShow();

    public void onAdDismissed();

    public void onAdSwitch();
    public void onAdShowFailed();

}
