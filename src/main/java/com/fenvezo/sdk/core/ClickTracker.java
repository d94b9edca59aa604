/*
 * Keeps the tracking state of one ad, parsed by fillClickData: a click payload (url plus an
 * "extra" object of interaction type, app info and tracking URL arrays) and the impression URL
 * list. reportImpressions and reportClickMonitors each start a new thread. That thread appends the
 * IMEI parameter to each URL through AdUtil and requests it. Call fillClickData first; until then
 * both reports find no URLs.
 */
package com.fenvezo.sdk.core;

import android.content.Context;

import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClickTracker {

	/**
	 * Starts empty and is replaced as a whole by each fillClickData call. It is never null
	 * afterwards.
	 */
	private JSONArray impressionUrls = new JSONArray();
	/**
	 * The same object is reused across fills, so keys are overwritten. getClickData returns this
	 * live object.
	 */
	private JSONObject clickData = new JSONObject();

	public JSONObject getClickData() {
		return clickData;
	}

	public void reportImpressions(final Context context) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// The length is read when the thread runs, so a fillClickData call made before
				// then changes which URLs are sent.
				String ims[] = new String[impressionUrls.length()];

				for (int i = 0; i < impressionUrls.length(); i++) {
					try {
						String url = impressionUrls.get(i).toString();
						ims[i] = AdUtil.appendImeiParam(context, url);
						
					} catch (JSONException e) {
						AdLog.error(e);
					}
				}

				if (ims.length > 0) {

					for (final String u : ims) {
						AdUtil.httpGetAsync(context, u, true);
					}
				}
			}

		});
		t.start();

	}

	public void fillClickData(JSONObject ad) {

		try {
			// optString gives "" when click_url is absent.
			this.clickData.put("url", ad.optString("click_url"));

			JSONObject extra = new JSONObject();
			// isNull is true for an absent key or a JSON null, which fall back to 0 or "". The
			// array fields come from optJSONArray, which is null when the key is missing. Putting
			// null removes the key, so absent arrays are simply left out of extra.
			extra
					.put("act",
							ad.isNull("interaction_type") ? 0 : ad.opt("interaction_type"))
					.put("title", ad.isNull("app_name") ? "" : ad.optString("app_name"))
					.put(
							"pkg",
							ad.isNull("app_pkg") ? ""
									: ad.opt("app_pkg"))
					.put( "adid",
							ad.isNull("id") ? 0
									: ad.opt("id")).put("durl", ad.optJSONArray("app_download"))
					.put("iurl", ad.optJSONArray("app_install"))
					.put("dsurl", ad.optJSONArray("app_download_start"))
					.put("isurl", ad.optJSONArray("app_install_start"))
					.put("cmurl", ad.optJSONArray("click_monitor_url"))
					.put("aurl", ad.optJSONArray("app_open"))
					.put("aurl1", ad.optJSONArray("app_active"));

			clickData.put("extra", extra);
		} catch (JSONException e) {
			AdLog.error(e);
		}

		// A missing impression_log_url leaves an empty array, not the previous ad's URLs.
		impressionUrls = ad.optJSONArray("impression_log_url");

		if (impressionUrls == null)
			impressionUrls = new JSONArray();

	}

	public JSONArray getImpressionUrls() {
		return this.impressionUrls;
	}

	public void reportClickMonitors(final Context context) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the cmurl array back out of clickData. It is empty when fillClickData has
				// not run or the ad had no click_monitor_url.
				JSONArray clickUrls = clickData.optJSONObject("extra") == null || clickData.optJSONObject("extra").optJSONArray("cmurl") == null ? new JSONArray() : clickData.optJSONObject("extra").optJSONArray("cmurl");
				String ims[] = new String[clickUrls.length()];

				for (int i = 0; i < clickUrls.length(); i++) {
					try {
						String url = clickUrls.get(i).toString();
						ims[i] = AdUtil.appendImeiParam(context, url);
					} catch (JSONException e) {
						AdLog.error(e);
					}
				}

				if (ims.length > 0) {

					for (final String u : ims) {
						AdUtil.httpGetLog(context, u);
					}
				}
			}

		});
		t.start();
	}
}
