/*
 * Holds one native ad's data and exposes its fields to callers. NativeAdsBridge passes in the ad
 * JSON array through setNativeAdsData, and from then on the getters read the array's first
 * element; before that they return an empty string, 0 or null. Click, impression, refresh and
 * listener calls go to the bridge, which owns the loader. onDestroyAd drops pending main-thread
 * posts and releases the loader.
 */
package com.fenvezo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;

import org.json.JSONArray;

/**
 * 原生广告实例
 */
public final class NativeAds {
	private Context context;
	private NativeAdsBridge bridge;
	/**
	 * Set by setNativeAdsData; only index 0 is ever read.
	 */
	private JSONArray adsData = new JSONArray();
	/**
	 * Turns true once a non-empty array arrives; the data getters check it before reading.
	 */
	private boolean dataReady = false;
	/**
	 * Main-thread handler through which NativeAdsBridge posts the listener callbacks; onDestroyAd
	 * clears anything still queued on it.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());

	public NativeAds(Context context, String fenvezoId) {
		this.context = context;
		this.bridge = new NativeAdsBridge(context, this, fenvezoId);
		AdUtil.syncFenvezoId(context);
	}

	/**
	 * Returns an empty string before data arrives or when the key is missing or unreadable; errors
	 * are only logged at debug level.
	 */
	private String getJsonString(String key) {
		String value = "";
		try {
			if (dataReady) {
				value = adsData.getJSONObject(0).getString(key);
				return value == null ? "" : value;
			}
		} catch (Exception t) {
			AdLog.debug(t);
		}

		return value;
	}

	/**
	 * Same lookup as getJsonString, with 0 as the default.
	 */
	private int getJsonInt(String key) {
		int value = 0;
		try {
			if (dataReady) {
				value = adsData.getJSONObject(0).getInt(key);
			}
		} catch (Exception t) {
			AdLog.debug(t);
		}

		return value;
	}

	/**
	 * 获取返回的广告数据中"account"字段值
	 * 
	 */
	public String getAccount() {
		return getJsonString("account");
	}

	/**
	 * 获取广告图标
	 * 
	 */
	public ImageView getAdIcon(Context context) {
		Bitmap bmp = AdUtil.loadAdIcon();
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bmp);

		// The bitmap's pixel size divided by 1.5 is used as dp; for example, a 30-pixel icon
		// becomes 20 dp, which is 40 px at density 2.
		int w = dip2px(context, (float) (bmp.getWidth() / 1.5));
		int h = dip2px(context, (float) (bmp.getHeight() / 1.5));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		imageView.setLayoutParams(lp);
		return imageView;
	}

	/**
	 * 获取广告类型。
	 * <p>1: 落地页广告
	 * <p>2: 应用下载类广告
	 */
	public int getAdType() {
		return getJsonInt("type");
	}

	/**
	 * 获取返回的广告数据中"appname"字段值
	 * 
	 */
	public String getAppName() {
		return getJsonString("appname");
	}

	/**
	 * 获取返回的广告数据中"desc1"字段值
	 * 
	 */
	public String getDesc1() {
		return getJsonString("desc1");
	}

	/**
	 * 获取返回的广告数据中"desc2"字段值
	 * 
	 */
	public String getDesc2() {
		return getJsonString("desc2");
	}

	/**
	 * 获取返回的广告数据中"descs"数组
	 * 
	 */
	public JSONArray getDescs() {
		// desc1 is added at the end of descs unless it is already there; a missing descs key
		// throws into the catch, which returns just [desc1]; before data arrives the result is
		// null.
		String desc1 = getDesc1();
		try {
			if (dataReady) {
				JSONArray descs = adsData.getJSONObject(0).getJSONArray(
						"descs");

				if (descs != null && descs.length() > 0) {
					for (int i = 0; i < descs.length(); i++) {
						if (desc1.equals(descs.getString(i)))
							break;
						else if (i == descs.length() - 1)
							descs.put(desc1);
					}
					return descs;
				} else {
					JSONArray temp_descs = new JSONArray();
					temp_descs.put(desc1);
					return temp_descs;
				}
			}
		} catch (Exception t) {
			AdLog.debug(t);
			JSONArray temp_descs = new JSONArray();
			temp_descs.put(desc1);
			return temp_descs;
		}
		return null;
	}

	/**
	 * 获取返回的广告数据中"extra_url"数组
	 * 
	 */
	public JSONArray getExtraImgs() {
		// Same merge as getDescs, adding imgurl to extra_url.
		String imgUrl = getImgUrl();
		try {
			if (dataReady) {
				JSONArray extra_url = adsData.getJSONObject(0).getJSONArray(
						"extra_url");
				if (extra_url != null && extra_url.length() > 0) {
					for (int i = 0; i < extra_url.length(); i++) {
						if (imgUrl.equals(extra_url.getString(i)))
							break;
						else if (i == extra_url.length() - 1)
							extra_url.put(imgUrl);
					}
					return extra_url;
				} else {
					JSONArray temp_urls = new JSONArray();
					temp_urls.put(imgUrl);
					return temp_urls;
				}
			}
		} catch (Exception t) {
			AdLog.debug(t);
			JSONArray temp_urls = new JSONArray();
			temp_urls.put(imgUrl);
			return temp_urls;
		}
		return null;
	}

	/**
	 * 获取返回的广告数据中"h"字段值
	 * 
	 */
	public int getHeight() {
		int result = 0;
		try {
			// Before data arrives the value is an empty string, so parseInt throws and 0 is
			// returned.
			result = Integer.parseInt(getJsonString("h"));
		} catch (Exception t) {
			AdLog.debug(t);
		}
		return result;
	}

	/**
	 * 获取返回的广告数据中"id"字段值
	 * 
	 */
	public String getId() {
		return getJsonString("id");
	}

	/**
	 * 获取返回的广告数据中"imgurl"字段值
	 * 
	 */
	public String getImgUrl() {
		return getJsonString("imgurl");
	}

	/**
	 * 获取返回的广告数据中"logourl"字段值
	 * 
	 */
	public String getLogoUrl() {
		return getJsonString("logourl");
	}

	/**
	 * 获取返回的广告数据中"logourls"数组
	 * 
	 */
	public JSONArray getLogoUrls() {
		// Same merge as getDescs, adding logourl to logourls.
		String logoUrl = getLogoUrl();
		try {
			if (dataReady) {
				JSONArray logourls = adsData.getJSONObject(0).getJSONArray(
						"logourls");
				if (logourls != null && logourls.length() > 0) {
					for (int i = 0; i < logourls.length(); i++) {
						if (logoUrl.equals(logourls.getString(i)))
							break;
						else if (i == logourls.length() - 1)
							logourls.put(logoUrl);
					}
					return logourls;
				} else {
					JSONArray temp_url = new JSONArray();
					temp_url.put(logoUrl);
					return temp_url;
				}
			}
		} catch (Exception t) {
			AdLog.debug(t);
			JSONArray temp_url = new JSONArray();
			temp_url.put(logoUrl);
			return temp_url;
		}
		return null;
	}

	/**
	 * 获取返回的广告数据中指定字段的数组
	 * 
	 */
	public JSONArray getStandardInfo(String extrasKey) {
		try {
			if (dataReady) {
				// Returns null before data arrives or when the key does not hold an array.
				return adsData.getJSONObject(0).getJSONArray(extrasKey);
			}
		} catch (Exception e) {
			AdLog.error(e);
		}
		return null;
	}

	/**
	 * 获取返回的广告数据中"title"字段值
	 * 
	 */
	public String getTitle() {
		return getJsonString("title");
	}

	/**
	 * 获取返回的广告数据中"titles"数组
	 * 
	 */
	public JSONArray getTitles() {
		// Same merge as getDescs, adding title to titles.
		String title = getTitle();
		try {
			if (dataReady) {
				JSONArray titles = adsData.getJSONObject(0).getJSONArray(
						"titles");
				if (titles != null && titles.length() > 0) {
					for (int i = 0; i < titles.length(); i++) {
						if (title.equals(titles.getString(i)))
							break;
						else if (i == titles.length() - 1)
							titles.put(title);
					}
					return titles;
				} else {
					JSONArray temp_titles = new JSONArray();
					temp_titles.put(title);
					return temp_titles;
				}
			}
		} catch (Exception t) {
			AdLog.debug(t);
			JSONArray temp_titles = new JSONArray();
			temp_titles.put(title);
			return temp_titles;
		}
		return null;
	}

	/**
	 * 获取返回的广告数据中"w"字段值
	 * 
	 */
	public int getWidth() {
		int result = 0;
		try {
			// Parsed like getHeight, giving 0 when missing or not a number.
			result = Integer.parseInt(getJsonString("w"));
		} catch (Exception t) {
			AdLog.debug(t);
		}
		return result;
	}

	/**
	 * 销毁广告实例
	 * 
	 */
	public void onDestroyAd() {
		// Removing queued posts keeps pending listener callbacks from running; once the loader is
		// released, click, impression and reload calls do nothing.
		handler.removeCallbacksAndMessages(null);
		if (bridge == null) {
			return;
		}
		bridge.release();
	}

	/**
	 * 重新获取广告
	 * 
	 */
	public void reFresh() {
		if (adsData == null) {
			return;
		}
		if (bridge == null) {
			return;
		}
		bridge.reload();
		AdUtil.syncFenvezoId(context);
	}

	/**
	 * 记录广告点击数据
	 * 
	 * @param rootView
	 *            整个广告区域的父容器
	 */
	public String setAdClick(View rootView) {
		if (adsData == null) {
			return "";
		}

		if (bridge == null) {
			return "";
		}

		AdLog.debug("setAdClick");
		String id = getId();
		// Returns the loader's click result, or an empty string after onDestroyAd.
		return bridge.recordClick(context, id, rootView);
	}

	/**
	 * 绑定广告的展现检测
	 * 
	 * @param adRootView
	 *            整个广告区域的父容器
	 */
	public void setAdImpression(View adRootView) {
		if (adsData == null) {
			return;
		}

		if (bridge == null) {
			return;
		}

		AdLog.debug("setAdImpression");
		String id = getId();
		bridge.recordImpression(context, id, adRootView);
	}

	/**
	 * 根据要展示的广告尺寸修改广告请求尺寸
	 *
	 * @param adId
	 * 		 要修改广告尺寸的广告位ID
	 * @param width
	 *      广告宽度，单位：dp
	 * @param height
	 * 	 	广告高度，单位：dp
	 */
	public void setAdSize(String adId, int width, int height) {
		if (bridge == null) {
			return;
		}
		// The size goes to the slot named by adId, not to this instance.
		NativeAdsBridge.applySize(adId, width, height);
	}

	/**
	 * 设置广告事件监听器
	 * 
	 */
	public void setListener(NativeAdsListener listener) {
		if (bridge == null) {
			return;
		}
		// Must be set before the ad result arrives, because setNativeAdsData and the bridge
		// callbacks call this listener.
		bridge.listener = listener;
	}

	/**
	 * An empty array calls onAdFailed on the calling thread and leaves dataReady as it was.
	 */
	protected void setNativeAdsData(JSONArray data) {
		adsData = data;
		if (adsData.length() > 0) {
			dataReady = true;
		} else {
			try {
				bridge.listener.onAdFailed("no ad returned!!");
			} catch (Exception e) {
				AdLog.error(e);
			}
		}
	}

	/**
	 * 根据手机像素密度将dp转换为对应的像素大小
	 */
	public static int dip2px(Context ctx, float dip) {
		float density = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds half up; for example, 9 dp at density 1.5 is 13.5,
		// plus 0.5 gives 14.
		return (int) (dip * density + 0.5f);
	}

	public static final int LANDING_PAGE_TYPE = 1;
	public static final int APP_DOWNLOAD_TYPE = 2;
}
