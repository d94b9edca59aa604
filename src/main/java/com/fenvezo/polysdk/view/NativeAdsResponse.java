/*
 * Wraps one native ad from any of four SDKs in a single type. Each constructor stores the SDK
 * object and the platform string; package-private setters fill in the text and image fields, and
 * the app reads them through getters. setAdClick and setAdImpression send each event back to the
 * stored SDK object, chosen by the platform string. The SDK handles, the WebView and the image
 * list are transient, so a deserialized copy keeps only the text fields, the platform and the
 * sougou fields.
 */
package com.fenvezo.polysdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenvezo.sdk.NativeAds;
import com.baidu.mobad.feeds.NativeResponse;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.sogou.feedads.api.AdData;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONArray;

public class NativeAdsResponse implements Serializable {
	private String brandName;
	private String imageUrl;
	private String logoUrl;
	private String title;
	private String desc;

	private transient NativeADDataRef qqRef;

	private transient WebView webView;
	private String platform;

	private transient com.fenvezo.sdk.NativeAds adsNative;
	private transient com.baidu.mobad.feeds.NativeResponse baiduResponse;
	/**
	 * Default deserialization does not run the initializer for transient fields, so this becomes
	 * null in a restored copy.
	 */
	private transient JSONArray imageUrls = new JSONArray();

	/**
	 * Stays -1 until setSougouAdType is called.
	 */
	private int sougouAdType = -1;
	// 是否为搜狗SDK返回的广告
	private boolean sougouType = false;
	private transient AdData sougouData;

	NativeAdsResponse(com.fenvezo.sdk.NativeAds response, String platform) {
		this.adsNative = response;
		this.platform = platform;
	}

	NativeAdsResponse(NativeResponse response, String platform) {
		this.baiduResponse = response;
		this.platform = platform;
	}

	NativeAdsResponse(NativeADDataRef response, String platform) {
		this.qqRef = response;
		this.platform = platform;
	}

	NativeAdsResponse(AdData response, String platform) {
		this.sougouData = response;
		this.platform = platform;
		// Only this constructor marks an ad as sougou; isSougouType reads this flag, not the
		// platform string.
		this.sougouType = true;
	}

	/**
	 * Rounds to the nearest pixel: 10.5 dp at density 1.5 gives 15.75 + 0.5, which is cut down to
	 * 16.
	 */
	private static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private static Bitmap loadDefaultIcon() {
		Bitmap bitmap = null;
		try {
			// Read as a classpath resource; if close fails, the error is printed and the decoded
			// bitmap is still returned.
			InputStream inputStream = NativeAdsResponse.class.getResourceAsStream("/assets/adicon.png");
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	void setSougouAdType(int value) {
		this.sougouAdType = value;
	}

	void setWebView(WebView webView) {
		this.webView = webView;
	}

	void setImageUrl(String url) {
		this.imageUrl = url;
	}

	void setImageUrls(JSONArray urls) {
		this.imageUrls = urls;
	}

	void setLogoUrl(String url) {
		this.logoUrl = url;
	}

	void setDesc(String desc) {
		this.desc = desc;
	}

	void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Treats the bitmap's pixel size divided by 1.5 as dp; for example, a 30x15 image becomes
	 * 20x10 dp, which is 60x30 px at density 3.
	 */
	public ImageView getAdIcon(Context context) {
		ImageView icon = new ImageView(context);
		
		icon.setImageBitmap(loadDefaultIcon());
		float defWidth = (float) (loadDefaultIcon().getWidth() / 1.5);
		float defHeight = (float) (loadDefaultIcon().getHeight() / 1.5);
		int width = dpToPx(context, defWidth);
		int height = dpToPx(context, defHeight);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
		icon.setLayoutParams(params);
		return icon;
	}

	public int getSougouAdType() {
		return sougouAdType;
	}
	
	
	public String getmBrandName() {
		return brandName;
	}

	public String getmDesc() {
		return desc;
	}

	public String getmImageUrl() {
		return imageUrl;
	}

	public JSONArray getmImageUrls() {
		return imageUrls;
	}
	public String getmLogoUrl() {
		return logoUrl;
	}

	public String getmTitle() {
		return title;
	}

	public WebView getmWebView() {
		return webView;
	}
	public boolean isSougouType() {
		return sougouType;
	}

	/**
	 * Always returns an empty string; nothing happens when the platform is unknown or its handle
	 * is null, as in a deserialized copy.
	 */
	public String setAdClick(View view) {
		if ("baidu".equals(platform)) {
			if (baiduResponse != null) {
				baiduResponse.handleClick(view);
				return "";
			}
		} else if ("fenvezo".equals(platform)) {
			if (adsNative != null) {
				adsNative.setAdClick(view);
				return "";
			}

		} else if ("".equals(platform)) {
			if (qqRef != null) {
				qqRef.onClicked(view);
				return "";
			}
		} else if ("sougou".equals(platform)) {
			if (sougouData != null) {
				// The sougou SDK takes the view's context rather than the view itself.
				sougouData.onAdClick(view.getContext());
				return "";
			}
		}
		return "";
	}

	/**
	 * Uses the same routing by platform as setAdClick, but records an impression instead of a
	 * click.
	 */
	public void setAdImpression(View view) {
		if ("baidu".equals(platform)) {
			if (baiduResponse != null) {
				baiduResponse.recordImpression(view);
			}
		} else if ("fenvezo".equals(platform)) {
			if (adsNative != null) {
				adsNative.setAdImpression(view);
			}

		} else if ("".equals(platform)) {
			if (qqRef != null) {
				qqRef.onExposured(view);
			}
		} else if ("sougou".equals(platform)) {
			if (sougouData != null) {
				sougouData.onAdImpression(view.getContext());
			}
		}
	}
}
