/*
 * Shows a native ad's image as a banner. NativeAds fetches the ad, and its onAdReady callback
 * picks an image URL and starts downloadTask on a new thread, which decodes the image into
 * downloadedBitmap. refreshTask runs on the AdView's handler and checks downloadedBitmap. If it
 * holds an image, it shows it and checks again 29 s later. If not, it triggers at most one
 * nativeAds.reFresh and retries with a delay that grows each time. downloadedBitmap is written by
 * the download thread and read on the handler thread. The retry delay is the static
 * RemoteCoreConfig.retryIntervalMs.
 */
package com.fenvezo.sdk.core;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.NativeAds;
import com.fenvezo.sdk.NativeAdsListener;
import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RemoteCoreConfig;
import com.fenvezo.sdk.util.RequestBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class NativeBannerView {

	private NativeAds readyAds;
	private ImageView closeButton;
	/**
	 * Set with getAndSet, so a downloadTask that starts while another is running returns at once.
	 */
	AtomicBoolean downloading = new AtomicBoolean(false);
	public String label = "";
	AtomicBoolean loading =new AtomicBoolean(false);
	@SuppressLint("NewApi")
	BlockingQueue<ShowRecord> adQueue = new ArrayBlockingQueue<ShowRecord>(RemoteCoreConfig.adQueueCapacity);
	private Bitmap downloadedBitmap;//待展示的图片
	/**
	 * Starts true, so refreshTask does not call reFresh until an ad has been shown or a load has
	 * failed and cleared it.
	 */
	private boolean refreshPending = true;//广告刷新标记,true:正在刷新,false:下一次执行刷新
	/**
	 * On success, the bitmap is cleared after display so that later runs wait for a new download.
	 * On an empty run, the delay grows by 1000 ms each time with no cap here. Example: after a
	 * reset, empty runs wait 1 s, 2 s, 3 s and so on.
	 */
	public Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			try {
		        if(downloadedBitmap != null){//有广告展示
			          bannerImage.setImageBitmap(downloadedBitmap);
			          AdLog.debug("adContainer2: "+bannerImage.getVisibility());
					  AdLog.debug("add native banner ad image success!!!");
					  nativeAds.setAdImpression(bannerImage);
					  adView.getListener().onAdSwitch();
					  adView.getListener().onAdShow();
			          if(adIconView!=null)adIconView.setVisibility(View.VISIBLE);
			          if(closeButton != null)closeButton.setVisibility(View.VISIBLE);
			          
			        	//显式广告结束，等下次重新加载
			          refreshPending = false;
				      readyAds = null;
				      RemoteCoreConfig.retryIntervalMs = 1000;//加载成功后，重置重试间隔
			          adView.mHandler.postDelayed(this, 29*1000);//29秒以后刷新
			          downloadedBitmap = null;
			          return;
			      }else{//否则继续加载
			    	  AdLog.debug("isRefresh: "+refreshPending);
			    	  if(!refreshPending){//没有刷新标记，则执行刷新操作
				    	  AdLog.debug("start refresh!!!!!");
				    	  refreshPending = true;//标记正在刷新
				    	  nativeAds.reFresh();//执行刷新
						}
			      }
			      
			      //本次刷新没有结果，暂停刷新任务，计时器加1秒后重启任务
			      adView.mHandler.removeCallbacks(this);
			      adView.mHandler.postDelayed(this,RemoteCoreConfig.retryIntervalMs);
			      RemoteCoreConfig.retryIntervalMs +=1000;
			} catch (Exception e) {
				AdLog.error(e);
			}
		}
    };
    /**
     * Makes sure the listener's onAdReady fires only once per view, after the first download.
     */
    boolean adReadyNotified = true;
	/**
	 * Listener callbacks are posted to the handler so they run on its thread rather than on the
	 * download thread.
	 */
	Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			if (downloading.getAndSet(true))return;//正在下载则直接返回
			URL url;
			HttpURLConnection connection = null;
			InputStream is = null;
			try {
				url = new URL(imageUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setReadTimeout(20000);
				connection.setConnectTimeout(20000);
				connection.connect();
				is = connection.getInputStream();//获得图片的数据流
				downloadedBitmap = BitmapFactory.decodeStream(is);
				AdLog.debug("bitmap download success!!!");
				adView.mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (adReadyNotified) {
							adView.getListener().onAdReady();
							adReadyNotified = false;
						}
					}

				});
			} catch (final Exception e) {
				AdLog.error(e);
				downloadedBitmap = null;
				if (adView!=null) {
					adView.mHandler.post(new Runnable() {
						@Override
						public void run() {
							adView.getListener().onAdFailed("download banner image error: "+e.getMessage());
						}
					});
				}
			}finally{
				try {
					if(is!=null){is.close();}
					if(connection!=null){connection.disconnect();}
			    } catch (Exception e2) {}
			}
			// The guard is cleared only after the stream and connection are closed, so the next
			// download cannot overlap this one.
			downloading.set(false);
		}
	};
	private NativeAds nativeAds;
	AdView adView;
	private ImageView adIconView;
    String adSlotId;
    private ImageView bannerImage;  
    private String imageUrl;  

    
    /**
     * The NativeAds listener is set up before the views exist. onAdReady stores readyAds and
     * starts a download. onAdFailed forwards the reason and clears refreshPending, so the next
     * refreshTask run calls reFresh.
     */
    public NativeBannerView(AdView adView, String slotId) {
    	nativeAds = new NativeAds(adView.getMyContext(), slotId);
    	nativeAds.setListener(new NativeAdsListener() {//监听广告状态
            @Override  
            public void onAdReady(JSONObject response) {  
    			AdLog.debug("native banner ad onAdReady!!!");
    			String url = nativeAds.getImgUrl();
    			// The logo URL is used only when the main image URL is null or blank and the logo
    			// URL is not. With both blank, imageUrl is null and the download reports onAdFailed.
    			imageUrl = null;
    			if(url == null || "".equals(url.trim())){//主图不存在，则退使用logo
    				if(nativeAds.getLogoUrl()!= null &&!"".equals(nativeAds.getLogoUrl().trim())){
    					imageUrl = nativeAds.getLogoUrl();
    				}
    			}else{
    				imageUrl = url;
    			}
    			new Thread(downloadTask).start();
    			readyAds = nativeAds;
            }  
            @Override  
            public void onAdFailed(String reason) {  
           	 adView.getListener().onAdFailed(reason);
            	refreshPending = false;
            }  
    	});
    	
    	this.adView = adView;
    	this.adSlotId = slotId; 
    	if (bannerImage == null) {
    		bannerImage = new ImageView(adView.getMyContext());  
 
    		bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);  
    		bannerImage.setLayoutParams(new RelativeLayout.LayoutParams(  
    		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)); 
    		bannerImage.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// readyAds is the same NativeAds instance, stored on onAdReady and cleared once
    			// its image is shown. Both branches pass the click to that object, and the
    			// listener receives whatever setAdClick returns.
    			if (nativeAds != null) {
    		       if (readyAds != null) {
    		    	   adView.getListener().onAdClick(readyAds.setAdClick(v));
    		           
    		       } else {
    		    	   adView.getListener().onAdClick(nativeAds.setAdClick(v));
    		       }
    		     }
    		}
    		});
    		adView.addView(bannerImage); 
    		
        	addAdIcon(adView);
    		addCloseButton(adView);
    		// The badge and button stay hidden until refreshTask shows the first image.
    		if(adIconView != null)adIconView.setVisibility(View.INVISIBLE);
    		if(closeButton != null)closeButton.setVisibility(View.INVISIBLE);
		}
    	
    	AdLog.debug("AdView initialized");
    }
    /**
	 * Recycles the downloaded bitmap and removes all views from the ad view.
	 */
	public void onDestroy(){
		AdLog.debug("banner view ondestroy");
    	// Recycles the bitmap only if it has not been recycled already. removeAllViews then
    	// detaches the banner image, badge and close button together.
    	if(downloadedBitmap != null && !downloadedBitmap.isRecycled()){
    		downloadedBitmap.recycle();
    	}
    	if(adView != null) {
            adView.removeAllViews();
		}
	}
	
    /**
     * Creates the badge once and pins it bottom-right. Its size is two thirds of the bitmap's
     * pixel size, passed to dpToPx as dp.
     */
    public  void addAdIcon(AdView container){
    	if(adIconView == null){
 
    		Bitmap img = AdUtil.loadResourceBitmap("adicon.png");
    		adIconView = new ImageView(container.getMyContext());
    		adIconView.setClickable(false);
    		adIconView.setFocusable(false);
    		adIconView.setImageBitmap(img);
    		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RequestBuilder.dpToPx(container.getMyContext(),(float) (img.getWidth()/1.5)), RequestBuilder.dpToPx(container.getMyContext(),(float) (img.getHeight()/1.5)));
    		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		container.addView(adIconView, params);  
    		AdLog.debug("banner adicon initialized");
    	}
    }
    /**
     * Adds the button only when AdView.canClose is set. It is a 20 dp square pinned top-right.
     * onAdDismissed is reported on both the normal and the exception path.
     */
    public  void addCloseButton(final AdView adView){
    	if(closeButton == null && AdView.canClose){

    		Bitmap img = AdUtil.loadResourceBitmap("icon_cancel.png");
        	closeButton = new ImageView(adView.getContext());
    		closeButton.setClickable(true);
    		closeButton.setFocusable(false);
    		closeButton.setImageBitmap(img);
    		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (RequestBuilder.getCurrentDisplayMetrics(adView.getContext()).density * 20),
							(int) (RequestBuilder.getCurrentDisplayMetrics(adView.getContext()).density * 20));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		adView.addView(closeButton, params);  
    		closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						ViewGroup parentView = (ViewGroup) adView.getParent();
						if(parentView != null)parentView.removeView(adView);
						adView.getListener().onAdDismissed();
					} catch (Exception e) {
						adView.getListener().onAdDismissed();
						AdLog.error(e);
					}
				}
    		});
    		AdLog.debug("banner close btn initialized");
    	}
    }
}
