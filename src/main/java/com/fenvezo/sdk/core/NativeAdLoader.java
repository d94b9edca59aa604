/*
 * Fetches native ads for one slot on a background thread and passes them to the bridge's callback
 * as {"nativeAds": [...]}, or reports a failure message. Each successful request replaces the map
 * from ad id to ClickTracker, which bindImpression and handleAdClick then use. bindImpression
 * reports impression URLs once per ad id and records touch positions, which handleAdClick writes
 * into the click URL's coordinate macros. The constructor posts the first request on the bridge's
 * handler, and later requests come from refresh.
 */
package com.fenvezo.sdk.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.fenvezo.sdk.NativeAdsBridge;
import com.fenvezo.sdk.util.AdLog;
import com.fenvezo.sdk.util.AdUtil;
import com.fenvezo.sdk.util.RequestBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests native ads (ad type 4) for one slot and hands them to the bridge under the keys
 * NativeAds reads. Keeps a ClickTracker per ad id for impressions and clicks.
 */
public class NativeAdLoader {

    private NativeAdsBridge bridge;
    private String slotId;
    /**
     * Guards against overlapping requests; it is cleared in a finally block, so a failed request
     * still lets the next one through.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Each successful request replaces the whole map rather than changing it in place, so readers
     * see either the old map or the new one.
     */
    private volatile HashMap<String, ClickTracker> trackers = new HashMap<String, ClickTracker>();
    /**
     * Ad ids whose impression has already been reported; it is not cleared on refresh, so an id
     * repeated in a later response is not reported again.
     */
    private HashSet<String> impressed = new HashSet<String>();
    /**
     * The last touch-down and touch-up positions from any view bound through this loader, shared
     * by all its ads.
     */
    private float downX, downY, upX, upY;

    public NativeAdLoader(NativeAdsBridge bridge, String slotId) {
        this.bridge = bridge;
        this.slotId = slotId;
        bridge.handler.post(this::refresh); // after the caller's setAdSize/setListener, which NativeAds only allows once built
    }

    public void refresh() {
        // getAndSet returns the previous value, so a call made while a request runs returns at
        // once without queuing another.
        if (loading.getAndSet(true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request();
                } finally {
                    loading.set(false);
                }
            }
        }).start();
    }

    private void request() {
        Context context = bridge.getContext();
        JSONObject json = RequestBuilder.buildSlotRequest(context, 4, slotId);
        AdLog.debug("native rq json:" + json);
        String str = AdUtil.postJson(context, "https://ads.nimbus.example/search.shtml", json);
        // Tabs and line breaks become spaces before parsing. An empty answer still fails in the
        // JSONObject constructor and is reported as "no ad returned!!".
        str = str.replaceAll("[\\t\\n\\r]", " ");
        try {
            JSONObject js = new JSONObject(str);
            if (!js.optBoolean("success")) {
                bridge.createCallback().dispatchAdFailed("request ad failed,error_code:  " + js.optString("error_code"));
                return;
            }
            JSONArray ads = js.optJSONArray("ads");
            if (ads == null || ads.length() == 0) {
                bridge.createCallback().dispatchAdFailed("no ad returned,error_code:  " + js.optString("error_code"));
                return;
            }
            HashMap<String, ClickTracker> newTrackers = new HashMap<String, ClickTracker>();
            JSONArray nativeAds = new JSONArray();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                ClickTracker tracker = new ClickTracker();
                tracker.fillClickData(ad);
                // An ad without an id is stored under "", and a later ad with the same id replaces
                // the earlier tracker.
                newTrackers.put(ad.optString("id"), tracker);
                nativeAds.put(toNativeAd(ad));
            }
            // The new map is swapped in only after every ad has been converted, so an exception
            // part-way through keeps the previous map.
            trackers = newTrackers;
            bridge.createCallback().dispatchAdReady(new JSONObject().put("nativeAds", nativeAds));
        } catch (Exception e) {
            AdLog.error(e);
            bridge.createCallback().dispatchAdFailed("no ad returned!!");
        }
    }

    /**
     * The server ad with its fields also under the names NativeAds reads; other keys pass through
     * for getStandardInfo.
     */
    private static JSONObject toNativeAd(JSONObject ad) throws Exception {
        JSONObject n = new JSONObject();
        Iterator<String> keys = ad.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every server key is copied first, so the renamed keys below overwrite any server key
            // of the same name, and putOpt adds nothing when an array is missing.
            n.put(key, ad.get(key));
        }
        n.put("id", ad.optString("id"));
        n.put("title", ad.optString("title"));
        n.putOpt("titles", ad.optJSONArray("titles"));
        n.put("desc1", ad.optString("description"));
        n.putOpt("descs", ad.optJSONArray("descriptions"));
        n.put("imgurl", ad.optString("image_url"));
        n.putOpt("extra_url", ad.optJSONArray("ext_image_url"));
        n.put("logourl", ad.optString("logo_url"));
        n.putOpt("logourls", ad.optJSONArray("logo_urls"));
        n.put("appname", ad.optString("app_name"));
        // The interaction type defaults to 1 when the server gives none.
        n.put("type", ad.optInt("interaction_type", 1));
        return n;
    }

    /**
     * Reports the ad's impression URLs once, and notes touches on the view for the click macros.
     */
    public void bindImpression(Context context, String adId, View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        upX = event.getX();
                        upY = event.getY();
                    }
                    // Returning false leaves the touch to the view's own click handling.
                    return false;
                }
            });
        }
        ClickTracker tracker = trackers.get(adId);
        // add returns false for an id already in the set, so impressions go out once per id. An id
        // with no tracker is not marked, so it can still be reported after a later request brings
        // its tracker.
        if (tracker != null && impressed.add(adId)) {
            tracker.reportImpressions(context);
        }
    }

    /**
     * Reports the click monitors and starts a download for download ads. Returns
     * {"url": click URL, "action": interaction type, "extra": the click data}; opening a landing page is left to the caller.
     */
    public String handleAdClick(Context context, String adId, View view) {
        ClickTracker tracker = trackers.get(adId);
        if (tracker == null) {
            // This returns "" rather than JSON when the id is unknown to the current request.
            return "";
        }
        JSONObject result = new JSONObject();
        try {
            tracker.reportClickMonitors(context);
            JSONObject clickData = tracker.getClickData();
            JSONObject extra = clickData.optJSONObject("extra");
            int action = extra != null ? extra.optInt("act", 1) : 1;
            String url = AdUtil.decodeUrl(clickData.optString("url"));
            // Coordinates are filled only for a laid-out view; otherwise the macros stay in the
            // URL. Relative values are thousandths of the view's size, so a touch at x 270 in a
            // 540 px wide view gives 500.
            if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                url = url.replace("__ABSOLUTE_COORD__", coords(downX, downY, upX, upY))
                        .replace("__RELATIVE_COORD__", coords(downX * 1000 / view.getWidth(), downY * 1000 / view.getHeight(),
                                upX * 1000 / view.getWidth(), upY * 1000 / view.getHeight()));
            }
            // Only the download types are acted on here; any other action is left to the caller,
            // through the returned url.
            if (action == 2 || action == 3) {
                AdUtil.openUrl(context, url, action, extra);
            }
            result.put("url", url).put("action", action).put("extra", extra);
        } catch (Exception e) {
            AdLog.error(e);
        }
        return result.toString();
    }

    /**
     * Each coordinate is truncated to an int and stored as a string, so 12.7 becomes "12".
     */
    private static String coords(float dx, float dy, float ux, float uy) throws Exception {
        return new JSONObject().put("down_x", String.valueOf((int) dx)).put("down_y", String.valueOf((int) dy))
                .put("up_x", String.valueOf((int) ux)).put("up_y", String.valueOf((int) uy)).toString();
    }
}
