/*
 * Creates one interstitial ad from the platform named in the AdInfo and relays its callbacks to
 * polyAdView's listener; showAd and showAsPopup then pick a display style per platform. On the
 * baidu and gdt paths, a show request made before the ad has loaded is remembered as a flag plus a
 * timestamp. The load callback shows the ad only if that request is under 1500 ms old. On gdt,
 * each show also starts a 200 ms main-thread check that reports onAdShowFailed unless onADExposure
 * has set exposed. destroy releases the ad object and drops pending handler callbacks.
 */
package com.fenvezo.polysdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvezo.polysdk.model.AdInfo;
import com.fenvezo.sdk.AdSize;
import com.fenvezo.sdk.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;

/**
 * Wraps one interstitial ad for the platform named in config ("baidu", "gdt" or "fenvezo") and
 * forwards its callbacks to the listener of polyAdView. Only one of fenvezoAdView, baiduAd and gdtAd
 * is ever created, so showAd and destroy act on whichever one is non-null.
 */
class InterstitialAdWrapper {

    private Context context;
    private AdView polyAdView;
    private String adSlotId;
    private com.fenvezo.sdk.AdView fenvezoAdView;
    private InterstitialAd baiduAd;
    private InterstitialAD gdtAd;
    private String source;
    AdInfo config;
    private int adScene=-1;//插屏广告类型：20151020为普通插屏，其余为原生插屏

    private boolean gdtShowPending=false;//广点通尚未展示的等待请求
    private boolean baiduShowPending=false;//百度尚未展示的等待请求
    /**
     * Zero means no show has been requested. The load callbacks detect this because currentTime
     * minus 0 equals currentTime.
     */
    private long gdtShowRequestTime=0;
    private long baiduShowRequestTime=0;

    private int width;
    private int height;
    private boolean adReady=false;
    private boolean exposed=false;//广告是否曝光
    private boolean received=false;//广点通广告是否已经拉取到
    private boolean popupRequested=false;//是否请求弹窗展示
    /**
     * Bound to the main looper so the exposure check runs on the UI thread, and so destroy can
     * cancel it.
     */
    private Handler handler=new Handler(Looper.getMainLooper());

    /**
     * A null or blank slot id reports onAdFailed and returns before any field is set. Every ad
     * field then stays null, so later showAd, showAsPopup and destroy calls reach no ad.
     */
    InterstitialAdWrapper(Context context, AdView polyAdView, AdInfo config,int width,int height,int adScene){

        if(config.getSlotId()==null||"".equals(config.getSlotId().trim())){
            polyAdView.getListener().onAdFailed("adslotid is null");
            return;
        }

        this.context = context;
        this.adScene=adScene;
        this.adSlotId=config.getSlotId();
        this.polyAdView=polyAdView;
        this.config=config;
        this.source=config.getPlatform();
        this.width=width;
        this.height=height;
        // Loading starts as soon as the fields above are assigned, since loadAdBySource reads all
        // of them.
        loadAdBySource();
    }

    /**
     * source must not be null, because switching on a null String throws NullPointerException. An
     * unknown platform name loads nothing and reports onAdFailed.
     */
    private void loadAdBySource() {
        switch (source){
            case "baidu":
                baiduAd=new InterstitialAd(context,adSlotId);
                baiduAd.setListener(new InterstitialAdListener() {
                    @Override
                    public void onAdReady() {
                        polyAdView.getListener().onAdReady();

                        long currentTime=System.currentTimeMillis();
                        long delTime=currentTime-baiduShowRequestTime;
                        // delTime equals currentTime only while baiduShowRequestTime is still 0,
                        // meaning no show was requested; a negative value means the clock went
                        // backwards. In both cases only onAdReady is reported.
                        if(delTime<0||delTime==currentTime){
                            return;
                        }
                        // A pending request is honoured only within 1500 ms. A show requested at
                        // 10000 ms and ready at 11200 ms gives delTime 1200 and is shown; ready at
                        // 11600 ms gives 1600 and is not shown.
                        if(baiduShowPending&&null!=baiduAd&&delTime<1500){
                            baiduAd.showAd((Activity) context);
                        }
                    }
                    @Override
                    public void onAdPresent() {
                        polyAdView.getListener().onAdShow();
                    }
                    @Override
                    public void onAdClick(InterstitialAd interstitialAd) {
                        polyAdView.getListener().onAdClick("");
                    }
                    @Override
                    public void onAdDismissed() {
                        polyAdView.getListener().onAdDismissed();
                    }
                    @Override
                    public void onAdFailed(String reason) {
                        polyAdView.getListener().onAdFailed(reason);
                    }
                });
                baiduAd.loadAd();
                break;
            case "gdt":
                //初始化广点通的状态标志位
                gdtShowPending=false;
                popupRequested=false;
                exposed=false;
                received=false;
                gdtShowRequestTime=0;

                // The cast requires an Activity context on the gdt path, and it happens at load
                // time rather than at show time.
                gdtAd=new InterstitialAD((Activity) context,config.getAppId(),adSlotId);
                gdtAd.setADListener(new InterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        polyAdView.getListener().onAdReady();

                        // received lets showAd and showAsPopup know the ad has already arrived, so
                        // they start the exposure check themselves.
                        received=true;
                        long currentTime=System.currentTimeMillis();
                        long delTime=currentTime-gdtShowRequestTime;
                        if(delTime<0||delTime==currentTime){
                            return;
                        }
                        if(null!=gdtAd&&delTime<1500) {
                            // A full-screen request takes precedence over a popup request when
                            // both flags are set. With neither flag set, no show happens and no
                            // check is scheduled.
                            if(gdtShowPending) {
                                gdtAd.show();
                            }else if (popupRequested){
                                gdtAd.showAsPopupWindow();
                            }else{
                                return;
                            }
                            //启动一个定时器，检查是否在规定时间内回调了onADexposure，如果没有回调，那么执行上层的失败回调
                            scheduleShowFailedCheck();
                        }

                    }

                    @Override
                    public void onADExposure() {
                        polyAdView.getListener().onAdShow();
                        // Read by the delayed check in scheduleShowFailedCheck; reset by each show.
                        exposed=true;
                    }

                    @Override
                    public void onADClicked() {
                        polyAdView.getListener().onAdClick("");
                    }

                    @Override
                    public void onADClosed() {
                        polyAdView.getListener().onAdDismissed();

                        // Clearing the request time after close makes delTime equal currentTime in
                        // any later onADReceive, so the ad is not shown again automatically.
                        gdtShowPending=false;
                        gdtShowRequestTime=0;
                    }

                    @Override
                    public void onNoAD(int errorCode) {
                        polyAdView.getListener().onAdFailed("error code= "+errorCode);
                    }

                    @Override
                    public void onADLeftApplication() {
                    }

                    @Override
                    public void onADOpened() {

                    }
                });
                gdtAd.loadAD();
                break;
            case "fenvezo":
                // adScene equal to AD_TYPE_INTERSTITIAL selects a standard interstitial size; any
                // other value selects a native interstitial. The same test picks the show style in
                // showAd and showAsPopup.
                fenvezoAdView=new com.fenvezo.sdk.AdView(context, adScene==AdConfig.AD_TYPE_INTERSTITIAL?AdSize.InterstitialAd:AdSize.NativeInterstial,adSlotId);
                // setAdSize is called only when both dimensions are positive; 0 or -1 for either
                // skips it.
                if(width>0&&height>0)
                    fenvezoAdView.setAdSize(adSlotId, width, height);
                // No load call is made in this branch; it only builds the view and attaches the
                // listener.
                fenvezoAdView.setListener(new AdViewListener() {
                    @Override
                    public void onAdSwitch() {
                        polyAdView.getListener().onAdSwitch();
                    }

                    @Override
                    public void onAdShow() {
                        polyAdView.getListener().onAdShow();
                    }

                    @Override
                    public void onAdClick(String message) {
                        // The message from the fenvezo view is dropped, so every platform reports
                        // clicks with an empty string.
                        polyAdView.getListener().onAdClick("");
                    }

                    @Override
                    public void onAdFailed(String message) {
                        polyAdView.getListener().onAdFailed(message);
                    }

                    @Override
                    public void onAdReady() {
                        polyAdView.getListener().onAdReady();
                    }

                    @Override
                    public void onAdDismissed() {
                        polyAdView.getListener().onAdDismissed();
                    }
                });

                break;
            default:
                polyAdView.getListener().onAdFailed("unknown platform");
        }
    }

    /**
     * Each call posts a new runnable, which reads exposed 200 ms later. An exposure arriving
     * within that window suppresses onAdShowFailed.
     */
    private void scheduleShowFailedCheck() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!exposed){
                    polyAdView.getListener().onAdShowFailed();
                }
            }
        },200);
    }

    /**
     * 展示插屏广告
     */
    void showAd(){
        // At most one branch can match, since only one platform object is created; with none, the
        // call does nothing.
        if(null!=fenvezoAdView){
            if(adScene==AdConfig.AD_TYPE_INTERSTITIAL){
                fenvezoAdView.showInterstialAdByPopup(com.fenvezo.sdk.AdView.INTERSTIALAD_SHOW_TYPE2);
            }else {
                fenvezoAdView.showNativeInterstialAd(com.fenvezo.sdk.AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1);
            }
        }else if(null!=baiduAd){
            // If baidu is not ready, the request is stored, and onAdReady performs the show if it
            // arrives within 1500 ms.
            if(baiduAd.isAdReady()){
                baiduAd.showAd((Activity) context);
            }else{
                baiduShowPending=true;
                baiduShowRequestTime=System.currentTimeMillis();
            }
        }else if(null!=gdtAd){
            gdtShowPending=true;
            gdtShowRequestTime=System.currentTimeMillis();
            // exposed is cleared first so the check reflects this show, not an earlier exposure.
            exposed=false;
            // show is called even before onADReceive. The pending flag lets onADReceive call show
            // again and start the check if the ad arrives within 1500 ms.
            gdtAd.show();
            if(received){
                scheduleShowFailedCheck();     //如果在调用show之前已经收到onADReceive，检查show之后是否曝光，如果超过上限时间内没有曝光，则回调ShowFailed
            }
        }
    }

    /**
     * 以弹窗的方式展示插屏广告
     */
    void showAsPopup(){

        if(null!=fenvezoAdView){
            if(adScene==AdConfig.AD_TYPE_INTERSTITIAL){
                fenvezoAdView.showInterstialAdByPopup(com.fenvezo.sdk.AdView.INTERSTIALAD_SHOW_TYPE1);
            }else{
                fenvezoAdView.showNativeInterstialAd(com.fenvezo.sdk.AdView.NATIVEINTERSTIALAD_TYPE_DETAILED2);
            }
        }else if(null!=baiduAd){
            if(baiduAd.isAdReady()){
                baiduAd.showAd((Activity) context);
            }else{
                baiduShowPending=true;
                baiduShowRequestTime=System.currentTimeMillis();
            }
        }else if(null!=gdtAd){
            // popupRequested makes onADReceive use showAsPopupWindow, unless gdtShowPending is
            // also set from an earlier showAd.
            popupRequested=true;
            gdtShowRequestTime=System.currentTimeMillis();
            exposed=false;
            gdtAd.showAsPopupWindow();
            if(received){
                scheduleShowFailedCheck();     //如果在调用showAsPopup之前已经收到onADReceive，检查show之后是否曝光，如果超过上限时间内没有曝光，则回调ShowFailed
            }
        }
    }

    /**
     * Removing all handler callbacks cancels any pending exposure check, so onAdShowFailed cannot
     * fire after destroy.
     */
    void destroy() {
        if(null!=fenvezoAdView){
            fenvezoAdView.onDestroyAd();
        }else if(null!=baiduAd){
            baiduAd.destroy();
        }else if(null!=gdtAd){
            gdtAd.destory();
        }
        if(null!=handler){
            handler.removeCallbacksAndMessages(null);
        }
    }
}
