package com.fenvezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvezo.adserver.AdServer;
import com.fenvezo.sdk.util.AdCache;
import com.fenvezo.sdk.util.AdUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The landing page that a click opens, and the apk download service that a download ad starts. */
public class LandingAndDownloadTest extends AdTestBase {

    @Test
    public void appActivityLoadsTheLandingUrlAndHandsItsDownloadsToTheService() throws Exception {
        String landing = AdServer.ADS + "/landing/page-1/page-1-1.html";
        String monitors = "{\"pkg\":\"com.example.adpage1\",\"durl\":[\"" + AdServer.ADS + "/track/download?slot=page-1\"]}";
        // As AdUtil.openUrl starts it for a landing-page click, with the ad's click data.
        Intent intent = new Intent().setClassName(app, "com.fenvezo.sdk.AppActivity")
                .putExtra("url", landing).putExtra("extra", monitors);
        AppActivity page = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(landing, shadowOf(web).getLastLoadedUrl());

        String apk = AdServer.FILES + "/apk/landing/page-1/page-1-1.apk";
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1);
        idleFor(100);
        assertTrue(page.isFinishing());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(apk, download.getStringExtra("video_url"));
        assertEquals("com.example.adpage1", download.getStringExtra("pkgName"));
        assertTrue(download.getStringExtra("download_ms"), download.getStringExtra("download_ms").contains("slot=page-1"));
    }

    @Test
    public void serviceResumesABrokenApkDownloadWithARangeAndReportsTheDownloadMonitors() throws Exception {
        onWifiWithFreeStorage();
        NativeAds ad = new NativeAds(activity, "download-1");
        List<String> calls = new ArrayList<>();
        ad.setListener(new NativeAdsListener() {
            public void onAdReady(JSONObject response) { calls.add("ready"); }
            public void onAdFailed(String reason) { calls.add("failed " + reason); }
        });
        await("download ad", () -> !calls.isEmpty());
        assertEquals(NativeAds.APP_DOWNLOAD_TYPE, ad.getAdType());
        JSONObject click = new JSONObject(ad.setAdClick(new View(activity)));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(click.getString("url"), start.getStringExtra("video_url"));

        // The stand-in breaks the first transfer of its apk off halfway.
        ServiceController<FenveZoService> service = Robolectric.buildService(FenveZoService.class, start).create().startCommand(0, 1);
        String file = AdUtil.md5(start.getStringExtra("old_url"));
        await("broken transfer", () -> AdCache.getBreakpoint(app, file) == AdServer.APK_SIZE / 2);
        assertEquals(0, AdServer.tracked("download", "download-1"));

        // Back on the network, the service is told to go on, as its connectivity receiver does.
        Intent again = new Intent().putExtra("CMD", FenveZoService.CMD_AGAIN).putExtra("video_url", start.getStringExtra("video_url"))
                .putExtra("old_url", start.getStringExtra("old_url")).putExtra("pkgName", start.getStringExtra("pkgName"));
        service.withIntent(again).startCommand(0, 2);
        await("download reported", () -> AdServer.tracked("download", "download-1") == 1);
        assertTrue(AdCache.isComplete(app, file));
        assertEquals(1, AdServer.tracked("download_start", "download-1"));
    }

    /** A device on Wi-Fi with room to spare; Robolectric's network infos have no type names, and its disks no space. */
    private void onWifiWithFreeStorage() {
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
        ShadowConnectivityManager networks = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        networks.setActiveNetworkInfo(wifi);
    }
}
