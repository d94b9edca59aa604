/*
 * Tests each format of the sdk AdView against the local ad server from AdTestBase: banner, splash,
 * interstitial, native interstitial, float, video and native banner, plus one layout case and one
 * lifecycle case. Most tests build the view through adView, await a listener event, and then check
 * three things: the counts the server tracked for the slot, the views added to the window, and the
 * activity the SDK starts. The server runs for the whole class, so each test uses its own slot
 * name, and a tracked count of 1 belongs to that test's view alone. The video test also runs the
 * app's ApiServer to serve the media file that the SDK's service caches.
 */
package com.fenvezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravelor.ypai.stubserver.ApiServer;
import com.fenvezo.adserver.AdServer;
import com.fenvezo.sdk.core.JsInterface;
import com.fenvezo.sdk.util.AdCache;
import com.fenvezo.sdk.util.AdUtil;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The AdView formats, each made and shown as the polysdk does it, with the stand-in serving the ads. */
public class AdViewTest extends AdTestBase {

    private AdView adView(AdSize size, String slot, Events events) {
        // The listener is set before showOnScreen, so events raised once the window turns visible
        // reach Events.
        AdView view = new AdView(activity, size, slot);
        view.setListener(events);
        showOnScreen(view);
        return view;
    }

    @Test
    public void bannerShowsAnAdAndReportsItsClick() throws Exception {
        Events events = new Events();
        AdView view = adView(AdSize.Banner, "banner-1", events);
        await("banner shown", () -> events.has("show"));
        // The banner draws in a WebView, its first child, and receives the ad markup through a
        // javascript: call to refreshIframe.
        WebView web = (WebView) view.getChildAt(0);
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:refreshIframe("));
        // The page's script gets the markup as served, its line break too.
        String page = (String) new JSONTokener(call.substring(25, call.length() - 1)).nextValue();
        assertTrue(page, page.contains("</a>\n<img"));
        // What the page's script sends for a click on the ad's link.
        Matcher link = Pattern.compile("href=\"([^\"]+)\" extra='([^']+)'").matcher(page);
        assertTrue(page, link.find());
        ((JsInterface) shadowOf(web).getJavascriptInterface("FENVEZO"))
                .doAction(new JSONObject().put("url", link.group(1)).put("extra", link.group(2)).toString());
        // The test waits until exactly one click on banner-1 has been tracked.
        await("click reported", () -> AdServer.tracked("click", "banner-1") == 1);
        // The listener's click result is JSON carrying the same url, and the landing AppActivity
        // gets that url as an extra.
        assertEquals(link.group(1), new JSONObject(events.click).getString("url"));
        Intent landing = nextStartedActivity();
        assertEquals("com.fenvezo.sdk.AppActivity", landing.getComponent().getClassName());
        assertEquals(link.group(1), landing.getStringExtra("url"));
    }

    @Test
    public void anAdDestroyedWhileTheSdkStartsLeavesItsUserAgentFetch() throws Exception {
        // The start fetches the WebView's user agent on the main thread 200 ms later; a screen destroys its ad meanwhile.
        AdView.preLoad(app);
        AdView other = new AdView(activity, AdSize.Banner, "banner-3");
        idleFor(200);
        // Until the fetch is queued on the main thread.
        for (long end = System.currentTimeMillis() + 5_000; !AdView.handler.hasMessages(0) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Destroying another AdView before the queued fetch runs must not drop that fetch.
        other.onDestroyAd();
        idleFor(10);
        // The user agent AdUtil reports must be the WebView default, which shows the fetch still
        // ran.
        assertEquals(WebSettings.getDefaultUserAgent(app), AdUtil.getUserAgent(app));
    }

    @Test
    public void aBannerTheAppHidesTakesNoRoomInItsColumn() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        AdView view = new AdView(activity, AdSize.Banner, "banner-2");
        column.addView(view);
        TextView below = new TextView(activity);
        column.addView(below);
        showOnScreen(column);
        idleFor(100);
        // While the banner is visible, the TextView sits below it, at a top greater than 0.
        assertTrue(below.getTop() > 0);
        view.setVisibility(View.GONE);
        idleFor(100);
        // With the banner GONE, the TextView moves to top 0, so the banner keeps no height in the
        // column.
        assertEquals(0, below.getTop());
    }

    @Test
    public void splashShowsThenDismissesWhenItsCountdownEnds() throws Exception {
        Events events = new Events();
        adView(AdSize.SplashAd, "splash-1", events);
        await("splash shown", () -> events.has("show"));
        // The impression is tracked apart from the show event, so it is awaited on its own.
        await("impression reported", () -> AdServer.tracked("imp", "splash-1") == 1);
        assertEquals(false, events.has("dismissed"));
        // Advancing the main looper by 6 s lets the countdown run out; the listener must then have
        // had exactly ready, show and dismissed.
        idleFor(6_000);
        assertEquals("[ready, show, dismissed]", events.seen.toString());
    }

    @Test
    public void interstitialOpensAsPopupAndFullScreenAndCloses() throws Exception {
        Events events = new Events();
        AdView view = adView(AdSize.InterstitialAd, "inter-1", events);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Popups are added as new children of the decor view, so the count taken before measures
        // what was added.
        int before = decor.getChildCount();
        view.showInterstialAdByPopup(1);
        await("popup shown", () -> events.has("show"));
        assertEquals(before + 1, decor.getChildCount());
        await("impression reported", () -> AdServer.tracked("imp", "inter-1") == 1);
        // lastClickable finds the close button as the last clickable view in the popup's tree;
        // clicking it must remove the popup and report dismissed.
        lastClickable(decor.getChildAt(before)).performClick();
        assertEquals(before, decor.getChildCount());
        assertTrue(events.has("dismissed"));

        view.showInterstialAdByPopup(2);
        View fullScreen = decor.getChildAt(before);
        // Mode 2 is the full-screen form, whose content spans the window at MATCH_PARENT width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((ViewGroup) fullScreen).getChildAt(0).getLayoutParams().width);
        // closePopAds removes the full-screen layer without a click.
        view.closePopAds();
        assertEquals(before, decor.getChildCount());
    }

    @Test
    public void nativeInterstitialShowsInDetailedModeAndCloses() throws Exception {
        Events events = new Events();
        AdView view = adView(AdSize.NativeInterstial, "native-inter-1", events);
        view.showNativeInterstialAd(AdView.NATIVEINTERSTIALAD_TYPE_DETAILED1);
        await("native interstitial shown", () -> events.has("show"));
        // The overlay is the decor's child at index 1, after the window's own content, and its
        // texts include the ad title served for the slot.
        ViewGroup overlay = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(1);
        assertTrue(texts(overlay).contains("Ad 1 of native-inter-1"));
        await("impression reported", () -> AdServer.tracked("imp", "native-inter-1") == 1);
        lastClickable(overlay).performClick();
        // Closing must end the events with dismissed, with no click recorded.
        assertEquals("[ready, show, dismissed]", events.seen.toString());
    }

    @Test
    public void floatViewShowsAndCloses() throws Exception {
        Events events = new Events();
        AdView view = adView(AdSize.FloatAd, "float-1", events);
        view.showFloatView();
        await("float shown", () -> events.has("show"));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The float is the decor's last child.
        ViewGroup floating = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        // 100 ms of looper time lets layout run, so the positions read below are laid out.
        idleFor(100);
        // The image at the right edge, its close button on the image's top-right corner.
        View image = floating.getChildAt(0);
        View close = floating.getChildAt(1);
        int[] imageAt = new int[2];
        int[] closeAt = new int[2];
        image.getLocationInWindow(imageAt);
        close.getLocationInWindow(closeAt);
        // The image's right edge meets the window's, and its centre lies at half the window height
        // within 1 px. The close button shares the image's right edge and top.
        assertEquals(decor.getWidth(), imageAt[0] + image.getWidth());
        assertEquals(decor.getHeight() / 2, imageAt[1] + image.getHeight() / 2, 1);
        assertEquals(imageAt[0] + image.getWidth(), closeAt[0] + close.getWidth());
        assertEquals(imageAt[1], closeAt[1]);
        // Its landing page gets the ad's click data.
        image.performClick();
        // The landing intent's extra is JSON whose pkg equals the APK package the server
        // advertises.
        assertEquals(AdServer.APK_PACKAGE, new JSONObject(nextStartedActivity().getStringExtra("extra")).getString("pkg"));
        close.performClick();
        // Closing detaches the float from the decor and reports dismissed after the click.
        assertEquals(null, floating.getParent());
        assertEquals("[ready, show, click, dismissed]", events.seen.toString());
    }

    @Test
    public void videoPlaysWhileShownCountsDownAndTogglesItsSound() throws Exception {
        // Reports Wi-Fi as the active network and gives the disk free space before any video ad is
        // made.
        onWifiWithFreeStorage();
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Captures each MediaPlayer the SDK creates and gives every source a 15 s duration. Once
        // playing, the countdown therefore reads 14 sec.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15_000, 0));
        // The first video ad finds no video cached and has the service fetch it from the app's media host.
        ApiServer.start(80);
        try {
            Events first = new Events();
            new AdView(activity, AdSize.Video, "video-1").setListener(first);
            // With nothing cached, the first ad reports a failure as its first event and asks for
            // a service start carrying the video_url.
            assertTrue(first.seen.toString(), first.seen.get(0).startsWith("failed"));
            Intent fetch = shadowOf(app).getNextStartedService();
            // Robolectric only records started services, so the test builds FenveZoService with
            // that intent and delivers one start command.
            Robolectric.buildService(FenveZoService.class, fetch).create().startCommand(0, 1);
            // The cache key is the md5 of the video URL, and the wait ends when AdCache reports
            // that entry complete.
            await("video cached", () -> AdCache.isComplete(app, AdCache.md5(fetch.getStringExtra("video_url"))));
        } finally {
            ApiServer.stop();
        }
        // The next one plays it in a hidden window until the device has created its surface.
        Events events = new Events();
        AdView view = new AdView(activity, AdSize.Video, "video-1");
        view.setListener(events);
        idleFor(100);
        // The SurfaceView is the first child of the view's first child.
        SurfaceView surface = (SurfaceView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        // Robolectric creates no surfaces, so each registered callback is told of creation by
        // hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        await("video ready", () -> events.has("ready"));
        MediaPlayer player = players.get(0);
        // The player is ready but off screen, so it must not be playing yet.
        assertFalse(player.isPlaying());

        showOnScreen(view);
        await("video counting down", () -> player.isPlaying() && texts(view).contains("14 sec"));
        // Clicking the surface toggles the sound; a left volume of 1 means the sound is now on.
        surface.performClick();
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        // The window turning GONE must pause playback at once.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.GONE);
        assertFalse(player.isPlaying());
        // Destroyed while paused, it releases its player.
        view.onDestroyAd();
        // END is the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void nativeBannerShowsTheAdImage() throws Exception {
        // Fixes the slot's size before the view is made; the shown bitmap must come out at exactly
        // 600 by 100.
        AdView.setAdSize("native-banner-1", 600, 100);
        Events events = new Events();
        AdView view = adView(AdSize.NativeBanner, "native-banner-1", events);
        await("native banner shown", () -> events.has("show"));
        // The ad image is an ImageView, the view's first child.
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(100, shown.getHeight());
        await("impression reported", () -> AdServer.tracked("imp", "native-banner-1") == 1);
    }

    private static String texts(View view) {
        // Collects the text of every TextView in the tree, depth first, each followed by a
        // newline, so contains can match one line such as 14 sec.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
