/*
 * Drives the SDK's click-through paths against AdServer: AppActivity's web view and its download
 * listener, MActivity's inline HTML and new-intent loading, and FenveZoService's apk download with
 * a breakpoint kept in AdCache. Each test starts a component from the intent an ad click would
 * carry and lets the main looper run through await. It then judges the outcome by the intents
 * started, the cache state and the per-slot tracking counts AdServer records. The service tests
 * null FenveZoService's static receiver fields before the first startCommand, so the service
 * starts as in a new process.
 */
package com.fenvezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.oad.MActivity;
import com.fenvezo.adserver.AdServer;
import com.fenvezo.sdk.util.AdCache;
import com.fenvezo.sdk.util.AdUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The landing pages that a click opens (the SDK's and OAD's), and the apk download service that a download ad starts. */
public class LandingAndDownloadTest extends AdTestBase {

    @Test
    public void appActivityLoadsTheLandingUrlAndHandsItsDownloadsToTheService() throws Exception {
        // The web view's last loaded URL must equal this string, so AppActivity has to load the
        // "url" extra unchanged.
        String landing = AdServer.ADS + "/landing/page-1/page-1-1.html";
        // Click data in the "extra" extra: its pkg must come back as the download intent's
        // pkgName, and its durl tracking URL must appear inside download_ms.
        String monitors = "{\"pkg\":\"com.example.adpage1\",\"durl\":[\"" + AdServer.ADS + "/track/download?slot=page-1\"]}";
        // As AdUtil.openUrl starts it for a landing-page click, with the ad's click data.
        Intent intent = new Intent().setClassName(app, "com.fenvezo.sdk.AppActivity")
                .putExtra("url", landing).putExtra("extra", monitors);
        // setup() runs create, start and resume, so the web view exists and has started loading
        // before the assertions read it.
        AppActivity page = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        // Expects the WebView as the first child of the content frame; another layout in
        // AppActivity makes this cast fail.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(landing, shadowOf(web).getLastLoadedUrl());

        String apk = AdServer.FILES + "/apk/landing/page-1/page-1-1.apk";
        // Calls the listener AppActivity set on its web view, as the WebView does when a link
        // answers with the apk MIME type.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1);
        // Moves the main looper's clock 100 ms on, so work the listener posted (finishing the
        // page, starting the service) runs before the checks.
        idleFor(100);
        assertTrue(page.isFinishing());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(apk, download.getStringExtra("video_url"));
        assertEquals("com.example.adpage1", download.getStringExtra("pkgName"));
        // The actual value is the failure message, so a mismatch shows the whole monitor string.
        assertTrue(download.getStringExtra("download_ms"), download.getStringExtra("download_ms").contains("slot=page-1"));
    }

    @Test
    public void oadLandingActivityShowsInlineHtmlWholeAndLoadsTheUrlOfANewIntent() throws Exception {
        // HTML rather than a URL in the "url" extra; with its % and # characters it must reach the
        // web view base64-encoded and byte-for-byte whole.
        String html = "<html><body><p>50% off</p><a href=\"#terms\">Terms</a></body></html>";
        ActivityController<MActivity> controller = Robolectric.buildActivity(MActivity.class,
                new Intent(Intent.ACTION_VIEW).setClassName(app, MActivity.class.getName()).putExtra("url", html)).setup();
        // MActivity's root is the content frame's first child; its second child (index 1) holds
        // the WebView.
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(1);
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        assertEquals("base64", data.encoding);
        assertEquals(html, new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8));

        String landing = AdServer.ADS + "/landing/page-1/page-1-1.html";
        // The intent goes to the running activity; the same web view captured above must load the
        // new URL.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("url", landing));
        assertEquals(landing, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void serviceResumesACutApkDownloadWithARangeAndHandsTheAppToTheInstaller() throws Exception {
        // Without this the device reports no network type names and no disk space.
        onWifiWithFreeStorage();
        // The host names its FileProvider to the SDK.
        AdView.preLoad(app);
        // The install intent's data must later carry this authority.
        AdView.setFileProviderAuthority("com.bravelor.ypai.FileProvider");
        NativeAds ad = new NativeAds(activity, "download-1");
        List<String> calls = new ArrayList<>();
        ad.setListener(new NativeAdsListener() {
            public void onAdReady(JSONObject response) { calls.add("ready"); }
            public void onAdFailed(String reason) { calls.add("failed " + reason); }
        });
        await("download ad", () -> !calls.isEmpty());
        assertEquals(NativeAds.APP_DOWNLOAD_TYPE, ad.getAdType());
        // setAdClick returns the click as JSON and starts the download service; the started
        // intent's video_url must match the click's url.
        JSONObject click = new JSONObject(ad.setAdClick(new View(activity)));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(click.getString("url"), start.getStringExtra("video_url"));

        // The stand-in resets the connection halfway through the first transfer of its apk. The service starts as in
        // a new process, with no receivers registered yet.
        AdServer.cutTransfers(true);
        // Nulling both receiver statics makes the service register its receivers afresh on create.
        ReflectionHelpers.setStaticField(FenveZoService.class, "connectivityReceiver", null);
        ReflectionHelpers.setStaticField(FenveZoService.class, "packageReceiver", null);
        ServiceController<FenveZoService> service = Robolectric.buildService(FenveZoService.class, start).create().startCommand(0, 1);
        // AdCache keys the partial file by the MD5 of old_url, not of video_url.
        String file = AdUtil.md5(start.getStringExtra("old_url"));
        // A breakpoint above 0 with the file incomplete means the cut transfer kept its bytes, and
        // no download report has gone out yet.
        await("cut transfer", () -> AdCache.getBreakpoint(app, file) > 0);
        assertFalse(AdCache.isComplete(app, file));
        assertEquals(0, AdServer.tracked("download", "download-1"));

        // Back on the network, the service is told to go on, as its connectivity receiver does.
        Intent again = new Intent().putExtra("CMD", FenveZoService.CMD_AGAIN).putExtra("video_url", start.getStringExtra("video_url"))
                .putExtra("old_url", start.getStringExtra("old_url")).putExtra("pkgName", start.getStringExtra("pkgName"));
        // Same service instance, start id 2: the transfer must go on from the breakpoint. Only
        // when the file is complete is "download" reported, and "download_start" stays at one over
        // both transfers.
        service.withIntent(again).startCommand(0, 2);
        await("download reported", () -> AdServer.tracked("download", "download-1") == 1);
        assertTrue(AdCache.isComplete(app, file));
        assertEquals(1, AdServer.tracked("download_start", "download-1"));

        // The app goes to the installer through the host's FileProvider; the device installs it and the user opens it.
        await("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Takes the intent that the await above only peeked at.
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.bravelor.ypai.FileProvider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A running service whose process is the package name stands for the opened app; with it
        // listed, the PACKAGE_ADDED broadcast must lead to the install and active reports.
        ActivityManager.RunningServiceInfo opened = new ActivityManager.RunningServiceInfo();
        opened.process = start.getStringExtra("pkgName");
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(opened));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", opened.process, null)));
        await("install and activation reported", () -> AdServer.tracked("install_start", "download-1") == 1
                && AdServer.tracked("install", "download-1") == 1 && AdServer.tracked("active", "download-1") == 1);
    }

    @Test
    public void aServiceStartedAgainResumesATransferThatEndedEarlyAndReportsTheInstall() throws Exception {
        onWifiWithFreeStorage();
        String apk = AdServer.FILES + "/apk/early.apk";
        String track = AdServer.ADS + "/track/";
        String monitors = "{\"install_s\":[\"" + track + "install_start?slot=early\"],\"install\":[\"" + track
                + "install?slot=early\"],\"active1\":[\"" + track + "active?slot=early\"]}";
        // Started directly with CMD_NEW and its own monitors: the install_s, install and active1
        // URLs are counted under slot "early".
        Intent start = new Intent().putExtra("CMD", FenveZoService.CMD_NEW).putExtra("video_url", apk).putExtra("old_url", apk)
                .putExtra("pkgName", AdServer.APK_PACKAGE).putExtra("isApk", true).putExtra("download_ms", monitors);
        // A new process, whose install monitor ran out its ten minutes before; the stand-in ends the first transfer halfway.
        ReflectionHelpers.setStaticField(FenveZoService.class, "connectivityReceiver", null);
        ReflectionHelpers.setStaticField(FenveZoService.class, "packageReceiver", null);
        // firstRun false and stopped true are set as an earlier run of the process would have left
        // them.
        ReflectionHelpers.setStaticField(FenveZoService.class, "firstRun", false);
        ReflectionHelpers.setStaticField(FenveZoService.class, "stopped", true);
        // Unlike cutTransfers, the transfer ends cleanly before the whole file is sent.
        AdServer.endTransfersEarly(true);
        ServiceController<FenveZoService> first = Robolectric.buildService(FenveZoService.class, start).create().startCommand(0, 1);
        String file = AdUtil.md5(apk);
        await("breakpoint kept", () -> AdCache.getBreakpoint(app, file) > 0);

        // The service is stopped; the next click starts a new one, which goes on from the breakpoint to the installer.
        first.destroy();
        Robolectric.buildService(FenveZoService.class, start).create().startCommand(0, 1);
        await("install started", () -> AdServer.tracked("install_start", "early") == 1);
        assertTrue(AdCache.isComplete(app, file));
        ActivityManager.RunningServiceInfo opened = new ActivityManager.RunningServiceInfo();
        opened.process = AdServer.APK_PACKAGE;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(opened));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", opened.process, null)));
        await("install and activation reported", () -> AdServer.tracked("install", "early") == 1 && AdServer.tracked("active", "early") == 1);
    }
}
