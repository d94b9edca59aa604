/*
 * Requests native feed ads from the platform named in AdInfo (baidu, gdt, fenvezo or sougou). Each
 * platform's ad objects are copied into NativeAdsResponse entries tagged with that name. The
 * accumulated list is handed to nativeAd's listener through onAdReady. The constructor validates
 * the slot id and starts loading immediately; platform failures and unknown names go to
 * onAdFailed. destroy releases the fenvezo and baidu objects, and the dispatch methods feed touch
 * and scroll events to the sougou client.
 */
package com.fenvezo.polysdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.fenvezo.polysdk.model.AdInfo;
import com.fenvezo.polysdk.model.AdTemplateConfig;
import com.fenvezo.sdk.NativeAds;
import com.fenvezo.sdk.NativeAdsListener;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.sogou.feedads.api.AdClient;
import com.sogou.feedads.api.AdData;
import com.sogou.feedads.api.AdRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息流广告数据加载器
 */
class NativeAdLoader {
    Context context;
    String adSlotId;
    /**
     * Created as an ArrayList in the constructor, and the callbacks cast it to ArrayList, so it
     * must stay one. It is never cleared, so each onAdReady delivers every entry gathered so far.
     */
    List<NativeAdsResponse> responses;
    private NativeAd nativeAd;
    private String source;
    /**
     * Number of ads requested; only the gdt path passes it to its SDK.
     */
    private int adCount=1;
    private AdInfo config;
    private AdTemplateConfig templateConfig;

    BaiduNative baiduNative;
    NativeAds fenvezoNativeAds;
    NativeAD gdtNativeAd;
    AdClient sougouClient;

    /**
     * On a blank slot id, the constructor returns before responses and the platform objects exist,
     * so destroy and the dispatch methods then do nothing.
     */
    public NativeAdLoader(Context context, NativeAd nativeAd, int adCount, AdInfo config, AdTemplateConfig adTemplateConfig){

        /*没有slotid直接返回失败*/
        if(config.getSlotId()==null||"".equals(config.getSlotId().trim())){
            nativeAd.getListener().onAdFailed("adslotid is null");
            return;
        }

        this.config=config;
        this.context=context;
        this.nativeAd=nativeAd;
        this.source=config.getPlatform();
        this.adSlotId=config.getSlotId();
        responses=new ArrayList<>();
        this.adCount=adCount;
        this.templateConfig=adTemplateConfig;
        loadBySource();
    }

    /**
     * source must not be null, because a String switch on null throws. An unknown platform name
     * loads nothing and reports onAdFailed.
     */
    private void loadBySource() {
        switch (source){
            case "baidu":
                BaiduNative.BaiduNativeNetworkListener listener=new BaiduNative.BaiduNativeNetworkListener(){

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        nativeAd.getListener().onAdFailed(errorCode.name() );
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> nativeResponses) {
                        // A null or empty batch returns without calling either listener method, so
                        // the caller gets no callback at all.
                        if(nativeResponses==null||nativeResponses.size()<=0)
                            return;
                        boolean isWebView=false;
                        // Only the first response's material type is checked. If it is HTML, every
                        // entry in the batch receives its WebView.
                        if(nativeResponses.get(0).getMaterialType()== NativeResponse.MaterialType.HTML) {
                            isWebView=true;
                        }
                        for(int i=0;i<nativeResponses.size();i++){
                            NativeResponse nativeResponseObject = nativeResponses.get(i);
                            NativeAdsResponse nativeAdsObject=new NativeAdsResponse(nativeResponseObject,"baidu");
                            nativeAdsObject.setDesc(nativeResponseObject.getDesc());
                            nativeAdsObject.setBrandName(nativeResponseObject.getBrandName());
                            nativeAdsObject.setImageUrl(nativeResponseObject.getImageUrl());
                            nativeAdsObject.setLogoUrl(nativeResponseObject.getIconUrl());
                            nativeAdsObject.setTitle(nativeResponseObject.getTitle());
                            if(isWebView) {
                                nativeAdsObject.setWebView(nativeResponseObject.getWebView());
                            }

                            responses.add(nativeAdsObject);
                        }
                        // The cast relies on responses still being the ArrayList created in the
                        // constructor.
                        nativeAd.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                    }
                };
                baiduNative=new BaiduNative(context, adSlotId, listener);
                RequestParameters.Builder builder = new RequestParameters.Builder();
                builder.downloadAppConfirmPolicy(1);
                RequestParameters requestParameters = builder.build();
                baiduNative.makeRequest(requestParameters);
                break;
            case "gdt":
                NativeAD.NativeAdListener gdtlistener = new NativeAD.NativeAdListener() {
                    @Override
                    public void onADLoaded(List<NativeADDataRef> adList) {
                        if(adList==null||adList.size()<=0)
                            return;
                        for(int i=0;i<adList.size();i++){
                            NativeADDataRef nativeResponseObject = adList.get(i);
                            // gdt entries get description, image, logo and title but no brand
                            // name.
                            NativeAdsResponse nativeAdsObject=new NativeAdsResponse(nativeResponseObject,"gdt");
                            nativeAdsObject.setDesc(nativeResponseObject.getDesc());
                            nativeAdsObject.setImageUrl(nativeResponseObject.getImgUrl());
                            nativeAdsObject.setLogoUrl(nativeResponseObject.getIconUrl());
                            nativeAdsObject.setTitle(nativeResponseObject.getTitle());
                            responses.add(nativeAdsObject);
                        }
                        nativeAd.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                    }

                    @Override
                    public void onNoAD(int errorCode) {
                        nativeAd.getListener().onAdFailed("Native AD error code= " + errorCode);
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                    }

                    @Override
                    public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {

                    }
                };
                gdtNativeAd=new NativeAD(context,config.getAppId(), adSlotId, gdtlistener);
                gdtNativeAd.loadAD(adCount);
                break;
            case "fenvezo":
                fenvezoNativeAds=new NativeAds(context, adSlotId);
                // Template width and height override the fenvezo ad size only when a template
                // config was supplied.
                if(templateConfig!=null)
                    fenvezoNativeAds.setAdSize(adSlotId,templateConfig.getWidth(),templateConfig.getHeight());
                // No load request is issued in this branch; only the listener is attached.
                fenvezoNativeAds.setListener(new NativeAdsListener() {
                    @Override
                    public void onAdReady(JSONObject adJson) {
                        // Fields are read from fenvezoNativeAds itself rather than from adJson. Each
                        // callback adds one response.
                        NativeAdsResponse nativeAdsObject=new NativeAdsResponse(fenvezoNativeAds,"fenvezo");
                        nativeAdsObject.setDesc(fenvezoNativeAds.getDesc1());
                        nativeAdsObject.setBrandName(fenvezoNativeAds.getAccount());
                        nativeAdsObject.setImageUrl(fenvezoNativeAds.getImgUrl());

                        // More than one extra image marks the entry as three-image using the
                        // sougou type setter. The image array is set either way and may be null.
                        if(fenvezoNativeAds.getExtraImgs()!=null&&fenvezoNativeAds.getExtraImgs().length()>1) {
                            nativeAdsObject.setSougouAdType(AdConfig.THREE_IMG);
                        }
                        nativeAdsObject.setImageUrls(fenvezoNativeAds.getExtraImgs());

                        nativeAdsObject.setLogoUrl(fenvezoNativeAds.getLogoUrl());
                        nativeAdsObject.setTitle(fenvezoNativeAds.getTitle());
                        responses.add(nativeAdsObject);
                        nativeAd.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        nativeAd.getListener().onAdFailed(reason);
                    }
                });
                break;
            case "sougou":
                // Without a template config the request asks for AdConfig.BIG_IMG at 620 by 310.
                sougouClient = AdClient.newClient(context.getApplicationContext()) // 当前上下文Context
                        .pid(config.getAppId())
                        .mid(config.getSlotId())
                        .addAdTemplate(templateConfig!=null?templateConfig.getTemplateId():AdConfig.BIG_IMG, templateConfig!=null?templateConfig.getWidth():620, templateConfig!=null?templateConfig.getHeight():310)
                        .debug(false) // 设置Debug模式
                        .create(); // 创建AdRequest实例
                // The cast requires an Activity context on the sougou path.
                sougouClient
                        .with((Activity) context)
                        .getAd(
                                new AdRequestListener() {
                                    @Override
                                    public void onSuccess(AdData data) {
                                        int type = data.getTemplateid();
                                        NativeAdsResponse nativeAdsObject=new NativeAdsResponse(data,"sougou");

                                        // The returned template id decides which fields are
                                        // copied, and each case reads index 0 of getImglist. An id
                                        // matching none of the four cases still adds an entry that
                                        // carries only the platform tag.
                                        switch (type){
                                            case AdConfig.SMALL_IMG:
                                                nativeAdsObject.setSougouAdType(AdConfig.SMALL_IMG);
                                                nativeAdsObject.setDesc("");
                                                nativeAdsObject.setImageUrl(data.getImglist()[0]);
                                                nativeAdsObject.setBrandName(data.getClient());
                                                nativeAdsObject.setTitle(data.getTitle());
                                                break;
                                            case AdConfig.THREE_IMG:
                                                nativeAdsObject.setSougouAdType(AdConfig.THREE_IMG);
                                                nativeAdsObject.setDesc("");
                                                nativeAdsObject.setImageUrl(data.getImglist()[0]);

                                                // All images, including the first one already set as
                                                // imageUrl, go into the JSONArray.
                                                JSONArray jsonArray=new JSONArray();

                                                for (int i=0;i<data.getImglist().length;i++)
                                                    jsonArray.put(data.getImglist()[i]);

                                                nativeAdsObject.setImageUrls(jsonArray);
                                                nativeAdsObject.setBrandName(data.getClient());
                                                nativeAdsObject.setTitle(data.getTitle());
                                                break;
                                            case AdConfig.BIG_IMG:
                                                nativeAdsObject.setSougouAdType(AdConfig.BIG_IMG);
                                                nativeAdsObject.setDesc("");
                                                nativeAdsObject.setImageUrl(data.getImglist()[0]);
                                                nativeAdsObject.setBrandName(data.getClient());
                                                nativeAdsObject.setTitle(data.getTitle());
                                                break;
                                            // Banner entries get only an image, with no title or
                                            // brand name.
                                            case AdConfig.BANNER_IMG:
                                                nativeAdsObject.setSougouAdType(AdConfig.BANNER_IMG);
                                                nativeAdsObject.setDesc("");
                                                nativeAdsObject.setImageUrl(data.getImglist()[0]);
                                                break;
                                        }

                                        // Each successful request appends one entry and re-sends
                                        // the whole list.
                                        responses.add(nativeAdsObject);
                                        nativeAd.getListener().onAdReady((ArrayList<NativeAdsResponse>) responses);
                                    }

                                    // 拉取失败的回调
                                    @Override
                                    public void onFailed(Exception e) {
                                        nativeAd.getListener().onAdFailed("Sougou AD request error: "+e.getMessage());
                                    }
                                });
                break;
            default:
                nativeAd.getListener().onAdFailed("unknown platform");
        }

    }

    /**
     * Only the fenvezo and baidu objects are released here. The gdt and sougou objects have no
     * release call.
     */
    public void destroy(){
        if(null!=fenvezoNativeAds)
            fenvezoNativeAds.onDestroyAd();
        if(null!=baiduNative){
            baiduNative.destroy();
        }
    }

    /**
     * Only the sougou client receives touch and scroll events; on other platforms these calls do
     * nothing.
     */
    public void dispatchTouch(MotionEvent event) {
        if(null!=sougouClient)
            sougouClient.onTouch(event);
    }

    public void dispatchScroll(AbsListView view, int scrollState){
        if(null!=sougouClient)
            sougouClient.onScrollStateChanged(view,scrollState);
    }
}
