/*
 * Checks NativeAds and ContentAds against AdServer. Each test builds the ad object and records its
 * listener's callbacks, waiting on the main looper until one arrives. It then reads the delivered
 * fields and the tracking counts AdServer keeps per slot. Impression and click calls on a View are
 * judged by those counts and by the "url" extra of the activity a click starts. The content test
 * first calls AdView.preLoad and setAppId and waits for the stored content config, because the
 * feed's ad positions come from it.
 */
package com.fenvezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.fenvezo.adserver.AdServer;
import com.fenvezo.sdk.util.RequestBuilder;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** NativeAds as the polysdk's native loader uses it, and ContentAds as a news feed would. */
public class NativeAndContentAdsTest extends AdTestBase {

    @Test
    public void nativeAdsDeliverTheFieldsAndTheClickReturnsTheLandingUrl() throws Exception {
        NativeAds ads = new NativeAds(activity, "native-1");
        // The requested size shows up in the delivered image URL's 640x320 path.
        ads.setAdSize("native-1", 640, 320);
        List<String> calls = new ArrayList<>();
        ads.setListener(new NativeAdsListener() {
            public void onAdReady(JSONObject response) { calls.add("ready"); }
            public void onAdFailed(String reason) { calls.add("failed " + reason); }
        });
        await("native ad", () -> !calls.isEmpty());
        // Exactly one callback, and it is ready: a failure or a second call would change this
        // string.
        assertEquals("[ready]", calls.toString());
        assertEquals("Ad 1 of native-1", ads.getTitle());
        assertEquals("A plain ad for slot native-1", ads.getDesc1());
        assertEquals("Brand native1", ads.getAccount());
        assertEquals(AdServer.ADS + "/img/640x320/native-1-1.png", ads.getImgUrl());
        assertEquals(3, ads.getExtraImgs().length());
        assertTrue(ads.getLogoUrl().endsWith("/img/64x64/native-1-1-logo.png"));
        assertEquals(NativeAds.LANDING_PAGE_TYPE, ads.getAdType());

        View shown = new View(activity);
        // The impression is set on the view before the click; each must be tracked exactly once.
        ads.setAdImpression(shown);
        JSONObject click = new JSONObject(ads.setAdClick(shown));
        assertEquals(AdServer.ADS + "/landing/native-1/native-1-1.html", click.getString("url"));
        assertEquals(NativeAds.LANDING_PAGE_TYPE, click.getInt("action"));
        await("impression and click reported",
                () -> AdServer.tracked("imp", "native-1") == 1 && AdServer.tracked("click", "native-1") == 1);
    }

    @Test
    public void contentAdsMergeNewsAndAdsAtTheConfiguredPositions() throws Exception {
        // The polysdk starts the SDK so. The stand-in's content config names the slot after the app id (the
        // manifest's), with the native ad at 3 and the content ads at 5 and 8.
        String slot = RequestBuilder.getAppId(app);
        AdView.preLoad(app);
        AdView.setAppId(app, slot);
        // Waits until the config saved under content_ad_sp_config mentions the slot, so the feed
        // is built after its ad positions are known.
        await("content config", () -> app.getSharedPreferences("fenvezo_poly_config", 0)
                .getString("content_ad_sp_config", "").contains(slot));
        ContentAds feed = new ContentAds(app, slot, new ArrayList<>(Arrays.asList("sports", "music")));
        List<ArrayList<ContentResponse>> lists = new ArrayList<>();
        feed.setListener(new ContentAdsListener() {
            public void onAdFailed(String error) { throw new AssertionError(error); }
            public void onAdReady(ArrayList<ContentResponse> content) { lists.add(content); }
        });
        await("content", () -> !lists.isEmpty());
        ArrayList<ContentResponse> list = lists.get(0);
        // Eleven items: the three ads at positions 3, 5 and 8 (indices 2, 4, 7) and eight news
        // items around them.
        assertEquals(11, list.size());
        for (int i = 0; i < list.size(); i++) {
            assertEquals("item " + (i + 1), i == 2 || i == 4 || i == 7, list.get(i).isAdType());
        }
        // The native ad comes from slot + "-native"; the two content ads are numbered 1 and 2 in
        // feed order.
        assertEquals("Ad 1 of " + slot + "-native", list.get(2).getTitle());
        assertEquals("Ad 1 of " + slot, list.get(4).getTitle());
        assertEquals("Ad 2 of " + slot, list.get(7).getTitle());
        assertEquals("sports news 1", list.get(0).getTitle());
        assertEquals("music news 8", list.get(10).getTitle());

        View item = new View(activity);
        list.get(4).setAdImpression(item);
        // With true the click opens the landing activity, whose "url" extra must equal the item's
        // detail_url.
        list.get(4).setAdClick(item, true);
        await("content ad impression and click reported",
                () -> AdServer.tracked("imp", slot) == 1 && AdServer.tracked("click", slot) == 1);
        assertEquals(list.get(4).getDetail_url(), nextStartedActivity().getStringExtra("url"));
        assertFalse(list.get(0).isAdType());
        // A second click, elsewhere on the item, lands with its own position.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
        list.get(4).setAdClick(item, true);
        String landing = nextStartedActivity().getStringExtra("url");
        assertTrue(landing, landing.contains("\"down_x\":\"30\",\"down_y\":\"40\""));
    }

    @Test
    public void aDeviceThatKeepsItsIdsStillGetsTheSlotsAdOfTheStoredType() throws Exception {
        // Without the phone-state permission (and for any app from Android 10 on) the device and subscriber ids are refused.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // Ad type 2 stored for the slot must be sent as the request's styles, [2], even though the
        // telephony ids are refused.
        AdView.setAdType("native-2", 2);
        NativeAds ads = new NativeAds(activity, "native-2");
        List<String> calls = new ArrayList<>();
        ads.setListener(new NativeAdsListener() {
            public void onAdReady(JSONObject response) { calls.add("ready"); }
            public void onAdFailed(String reason) { calls.add("failed " + reason); }
        });
        await("native ad", () -> !calls.isEmpty());
        assertEquals("Ad 1 of native-2", ads.getTitle());
        assertEquals("[2]", AdServer.requestedSlot("native-2").getJSONArray("styles").toString());
    }
}
