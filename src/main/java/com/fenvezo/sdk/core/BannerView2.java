/*
 * Shows HTML banner ads in a web view inside an AdView and keeps them rotating. requestTask
 * fetches ads on a new thread and puts each returned HTML snippet into adQueue as a ShowRecord.
 * switchTask runs on the AdView's handler, takes one record per run and shows it. It also posts
 * requestTask again when the queue runs dry. The queue is filled by request threads and drained on
 * the handler thread. The retry delay lives in RemoteCoreConfig.retryIntervalMs, a static value.
 */
package com.fenvezo.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.LogQueue;
import com.fenvezo.sdk.util.LogWriter;
import com.fenvezo.sdk.util.RemoteCoreConfig;
import com.fenvezo.sdk.util.RequestBuilder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerView2{

	@SuppressLint("SimpleDateFormat")
	static final java.text.SimpleDateFormat timeFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ImageView adIconView;
	@SuppressLint("NewApi")
	BlockingQueue<ShowRecord> adQueue = new ArrayBlockingQueue<ShowRecord>(RemoteCoreConfig.adQueueCapacity);
	private AdWebView webView;
	AdView adView;
	private ImageView closeButton;

	String slotId;
    public BannerView2(AdView container,String slotId) {
		adView = container;
		this.slotId = slotId;
		     
		 webView = new AdWebView(adView);
		 webView.setLayoutParams(new RelativeLayout.LayoutParams(  
		 RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		 adView.addView(webView);
		 
		// A new view starts with an empty queue, so the first ad request is posted as soon as the
		// web view is attached.
		if(adQueue.isEmpty()){
			AdLog.debug("requestThread requesting... & cause of AdView initialized");
			adView.mHandler.post(requestTask);
		}
    	AdLog.debug("AdView initialized");
    }
	
    /**
     * Uses isInteractive on API 20 and above and isScreenOn below it. Either way the result is
     * false when the device is not awake for the user.
     */
    private boolean isScreenOn(){
    	PowerManager p = (PowerManager) adView.getMyContext().getSystemService(Context.POWER_SERVICE);   
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
    	    if(p.isInteractive()){
    	    	return true;
    	    }
    	}else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
    	    if (p.isScreenOn()) {
    	    	return true;
    	    }
    	}
    	return false;
	}
    /**
	 * Hides, stops and destroys the web view.
	 */
	public void onDestroy(){
		AdLog.debug("banner view ondestroy");
		webView.setVisibility(View.GONE);
		webView.stopLoading();
		webView.destroy();
	}
	/**
	 * Checks every 5 s whether logging has drained. The writer is stopped only when both LogWriter
	 * and LogQueue are empty. Otherwise any pending copy is removed before reposting, so only one
	 * copy stays scheduled.
	 */
	Runnable logCleanupTask = new Runnable() {
		@Override
		public void run() {
			try {
				if (LogWriter.getInstance(adView.getContext().getApplicationContext()).isEmpty() && LogQueue.getInstance().isEmpty()) {
					LogWriter.getInstance(adView.getContext().getApplicationContext()).stop();
					AdLog.warn("Nimbus write runable has removed now!!");
				}else{
					adView.mHandler.removeCallbacks(this);
					adView.mHandler.postDelayed(this, 1000*5);
				}
			} catch (Exception e) {
				AdLog.error(e);
			}
		}
	};
	/**
	 * Runs on the handler but does the network work on a fresh thread. Each post therefore sends
	 * its own request, and two posts in a row mean two requests.
	 */
	Runnable requestTask= new Runnable() {

		@Override
		public void run() {
			
				AdLog.debug("requestThread requesting...");
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						JSONObject json = RequestBuilder.buildSlotRequest(adView.getMyContext(),1,slotId);
						AdLog.debug("banner rq json:"+json.toString());
						String str = AdUtil.postJson(adView.getMyContext(),"https://ads.nimbus.example/search.shtml",json);
						str = str.replaceAll("[\\t\\n\\r]", " ");
						
						try {
							
							// When logging is on, each request is logged with its response, or
							// with an empty object if the response is empty. The first logged
							// entry starts the writer thread and schedules logCleanupTask 5 s
							// later.
							if (AdView.logSwitch) {
								if (AdUtil.isNotEmpty(str)) {
									LogQueue.getInstance().enqueue(new JSONObject().put("time", timeFormat.format(System.currentTimeMillis())).put("type", "横幅广告").put("request json", json).put("response json", new JSONObject(str)).toString());
								}else{
									LogQueue.getInstance().enqueue(new JSONObject().put("time", timeFormat.format(System.currentTimeMillis())).put("type", "横幅广告").put("request json", json).put("response json", new JSONObject()).toString());
								}
								if (!LogWriter.isCreated()&&adView!=null) {
									new Thread(LogWriter.getInstance(adView.getContext().getApplicationContext())).start();
									adView.mHandler.postDelayed(logCleanupTask, 5*1000);
								}
							}
						} catch (Exception e1) {
							AdLog.error(e1);
						}
						
						JSONObject js;
						try {
							js = new JSONObject(str);
							JSONArray adjs;
							AdLog.debug("response>>>"+str);
							// If success is false, the failure is reported and nothing is queued.
							// If success is true but "ads" is empty, the failure is reported and
							// the loop below adds nothing.
							if(js.optBoolean("success")){
								 adjs =  js.optJSONArray("ads");
								 if(adjs.length() <= 0){
										String status = js.optString("error_code");
										adView.getListener().onAdFailed("no ad returned,error_code:  "+status);
								 }
							}else{
								String status = js.optString("error_code");
								adView.getListener().onAdFailed("request ad failed,error_code:  "+status);
								return;
							}
							// Any item whose type is not 1 stops the loop with a failure callback,
							// and the items before it stay queued. Example: types [1, 1, 2] queue
							// two snippets, then report the slot error.
							for(int i=0;adjs!=null && i<adjs.length();i++){
								if(((JSONObject) (adjs.get(i))).optInt("type") != 1){
									adView.getListener().onAdFailed("please check you adslot,it's not banner type!!");
									return;
								}
						        // The markup is kept as served; AdWebView.refreshHtml quotes it for its script.
						        String adString = ((JSONObject) (adjs.get(i))).getString("html_snippet");
						        AdLog.debug("add2AdQueue:"+adString);
						        ShowRecord s = new ShowRecord(adString);
						        adQueue.add(s);
						    }
						} catch (Exception e) {
							// A response that is empty or not JSON fails to parse and also ends up
							// here.
							if(adView != null)adView.getListener().onAdFailed("no ad returned!!");

							AdLog.error(e);
						}
					
					}
				}).start();
		
		}
    };
	/**
	 * Each run takes at most one record. With a record, it shows the ad, asks for more if the
	 * queue became empty and the screen is on, repeats in 30 s, and resets the retry delay to 1000
	 * ms. Without one, it requests, adds 1000 ms, and repeats after min(delay, 30000). Example:
	 * after a reset, three empty runs wait 2 s, 3 s and 4 s. From the 29th empty run on, the wait
	 * stays at 30 s.
	 */
	public Runnable switchTask = new Runnable() {
		// Makes sure onAdReady fires only for the first ad this task shows.
		boolean firstReady = true;
		@Override
		public void run() {
			try {
				AdLog.debug("swithThread start running,id:"+Thread.currentThread()+" rest:"+adQueue);
				ShowRecord s = adQueue.poll();
				AdLog.debug("switchThread\uff1aend of polling from adQueue:"+s);
				if(s!=null){//if poll false,then  s is null, then post requestTask
					webView.currentRecord = s;
					if (adQueue.isEmpty()) {//try to request
						AdLog.debug("requestThread requesting... & the last ad is taken out");
						if(isScreenOn()){
							adView.mHandler.post(requestTask);
						}else{
							AdLog.warn("can not start request thread,because screen is off");
						}
					}
					if (firstReady) {
						adView.getListener().onAdReady();
						firstReady = false;
					}
					webView.refreshHtml(s);
					adView.getListener().onAdSwitch();
					adView.getListener().onAdShow();
					addAdIcon(adView);
			        addCloseButton(adView);
					adView.mHandler.postDelayed(this, 1000*30);//repeat the task
					RemoteCoreConfig.retryIntervalMs = 1000;
				}else{
					if(isScreenOn()){//try to request
						adView.mHandler.post(requestTask);
					}else{
						AdLog.warn("can not start request thread,because screen is off");
					}
					RemoteCoreConfig.retryIntervalMs +=1000;
					// Drops any pending copy so that only the delayed repost below remains.
					adView.mHandler.removeCallbacks(this);
					adView.mHandler.postDelayed(this, Math.min(RemoteCoreConfig.retryIntervalMs, 30*1000));
				}
				
				AdLog.debug("swithThread end running,id:"+Thread.currentThread());
			} catch (Exception e) {
				AdLog.error(e);
			}
			
		}
    };

    /**
     * Creates the badge once and pins it bottom-right. Its size is two thirds of the bitmap's
     * pixel size, passed to dpToPx as dp. Example: a 30x15 image gives 20x10 dp.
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
     * Adds the button only when AdView.canClose is set. It is a 20 dp square pinned top-right. A
     * click detaches the AdView from its parent and then reports onAdDismissed, even if the
     * removal threw.
     */
    public  void addCloseButton(final AdView adView){
    	if(closeButton == null && AdView.canClose){

    		Bitmap img = AdUtil.loadResourceBitmap("icon_cancel.png");
        	closeButton = new ImageView(adView.getMyContext());
    		closeButton.setClickable(true);
    		closeButton.setFocusable(false);
    		closeButton.setImageBitmap(img);
    		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (RequestBuilder.getCurrentDisplayMetrics(adView.getMyContext()).density * 20),
							(int) (RequestBuilder.getCurrentDisplayMetrics(adView.getMyContext()).density * 20));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		adView.addView(closeButton, params);  
    		closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						if(adView != null && adView.getParent() != null){
							ViewGroup parentView = (ViewGroup) adView.getParent();
							parentView.removeView(adView);
						}
					} catch (Exception e) {
						AdLog.error(e);
					}
					adView.getListener().onAdDismissed();
				}
			});
    		AdLog.debug("banner close btn initialized");
    	}
    }
}
