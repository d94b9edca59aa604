/*
 * Connects a NativeAds instance to the NativeAdLoader that is given this bridge. createCallback
 * hands out CallbackDispatcher objects: these store ad data on the NativeAds and post the listener
 * call to its main-thread handler. Click, impression and reload calls go the other way to the
 * loader. release drops the loader, after which those calls do nothing.
 */
package com.fenvezo.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.fenvezo.sdk.core.NativeAdLoader;
import com.fenvezo.sdk.util.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdsBridge {
	Context context;
	public Handler handler = new Handler(Looper.getMainLooper());
	NativeAdLoader adLoader;
	public NativeAds nativeAds;
	public NativeAdsListener listener;

	public NativeAdsBridge(Context context, NativeAds nativeAd, String fenvezoId) {
		this.context = context;
		this.nativeAds = nativeAd;
		this.adLoader = new NativeAdLoader(this, fenvezoId);
	}

	public static void applySize(String adId, int w, int h) {
		RequestBuilder.setAdSize(adId, w, h);
	}

	public Context getContext() {
		return this.context;
	}

	public void recordImpression(Context context, String nativeId, View v) {
		if (this.adLoader != null) {
			this.adLoader.bindImpression(context, nativeId, v);
		}
	}

	public NativeAdsBridge.CallbackDispatcher createCallback() {
		return new CallbackDispatcher();
	}

	public class CallbackDispatcher implements Handler.Callback {

		public CallbackDispatcher() {
		}

		/**
		 * Wraps the reason in a Bundle and runs handleMessage directly on the caller's thread
		 * rather than through a Handler; only the listener call itself is posted.
		 */
		public void dispatchAdFailed(String rsp) {
			Message msg = Message.obtain();
			Bundle bd = new Bundle();
			bd.putString("rq_data", rsp);
			bd.putString("method", "onAdFailed");
			msg.obj = bd;

			this.handleMessage(msg);
		}

		/**
		 * The JSON is turned into a string here and parsed again in handleMessage; its nativeAds
		 * array becomes the ad data.
		 */
		public void dispatchAdReady(JSONObject rsp) {
			Message msg = Message.obtain();
			Bundle bd = new Bundle();
			bd.putString("rq_data", rsp.toString());
			bd.putString("method", "onAdReady");
			msg.obj = bd;

			this.handleMessage(msg);
		}

		@Override
		public boolean handleMessage(Message msg) {
			final Bundle bd = (Bundle) msg.obj;
			String method = bd.getString("method");
			final String rq_data = bd.getString("rq_data");
			if (method != null && method.equals("onAdReady")) {
				try {
					final JSONObject rsp = new JSONObject(rq_data);
					// The data is stored before onAdReady is posted, so the getters already see it
					// when the listener runs. A parse failure posts onAdFailed instead.
					nativeAds.setNativeAdsData(rsp.getJSONArray("nativeAds"));
				} catch (JSONException e) {
					e.printStackTrace();
					dispatchAdFailed(e.getMessage());
					return false;
				}

				nativeAds.handler.post(new Runnable() {

					public void run() {
						listener.onAdReady(null);
					}
				});

			} else if (method != null && method.equals("onAdFailed")) {
				// The failure reason reaches the listener on the main thread, so the listener must
				// be set by then.
				nativeAds.handler.post(new Runnable() {
					public void run() {
						listener.onAdFailed(rq_data);
					}
				});

			}
			return false;
		}
	}

	public String recordClick(Context context, String nativeId, View v) {
		return this.adLoader != null ? this.adLoader.handleAdClick(context,nativeId, v) : "";
	}

	public void reload() {
		if (this.adLoader != null) {
			this.adLoader.refresh();
		}
	}

	/**
	 * After this, recordImpression and reload do nothing and recordClick returns an empty string.
	 */
	public void release() {
		this.adLoader = null;
	}
}
