/*
 * Tests the polysdk AdView against the local ad server that AdTestBase starts, using APP_ID.
 * adView makes a view of a type and waits until PolyAdUtils can pick a config for that type, so
 * views made afterwards can load at once. recorder builds dynamic proxies that log listener calls
 * by name. The tests follow a banner through show, click and destroy, and drive the OAD ad page's
 * download hook to see its broadcast. They also reset static fields by reflection to check that
 * construction starts OAD and hands it the Android id and the operator name.
 */
package com.fenvezo.polysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.oad.AdDetailView;
import com.android.oad.AdMarker;
import com.android.oad.OadLoader;
import com.fenvezo.polysdk.listener.AdViewListener;
import com.fenvezo.polysdk.view.AdConfig;
import com.fenvezo.polysdk.view.AdView;
import com.fenvezo.polysdk.view.PolyAdUtils;
import com.fenvezo.sdk.AdTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The polysdk AdView as the app makes it, with the manifest's poly app id and the config the ad server stand-in serves. */
public class PolyAdViewTest extends AdTestBase {
    /**
     * PolyConfigTest imports this id, and the server's tracked counts and the config picks are
     * keyed by it.
     */
    static final String APP_ID = "YOUR_FENVEZO_POLY_APPID";

    /** A listener of the given interface that records the names of the calls it gets. */
    static <T> T recorder(Class<T> type, List<String> seen) {
        // Every call on the proxy, including Object methods such as toString, is logged by name
        // and returns null. A method with a primitive return type would therefore throw on
        // unboxing, so the interface's methods must return void or objects.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            seen.add(method.getName());
            return null;
        }));
    }

    private AdView adView(int type) throws InterruptedException {
        AdView view = new AdView(activity, type, APP_ID);
        // Waits up to the 20 s limit of await; a fetch that never succeeds fails the test here.
        await("config fetched", () -> PolyAdUtils.pickAdConfig(app, APP_ID, type) != null);
        return view;
    }

    @Test
    public void bannerShowsTheAdOfItsBlankNamedNetworkAndReportsShowAndClick() throws Exception {
        // This view only primes the config; the banner made below carries the listener.
        adView(AdConfig.AD_TYPE_BANNER);
        List<String> seen = new CopyOnWriteArrayList<>();
        AdView banner = new AdView(activity, AdConfig.AD_TYPE_BANNER, APP_ID);
        banner.setListener(recorder(AdViewListener.class, seen));
        showOnScreen(banner);
        await("banner shown", () -> seen.contains("onAdShow"));
        // The ad is the first child of the banner's first child, here a TextView.
        View ad = ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        assertEquals("广告", ((TextView) ad).getText().toString());
        ad.performClick();
        // Exact order: ready, then show, then click, each once.
        assertEquals("[onAdReady, onAdShow, onAdClick]", seen.toString());

        // The native banner loads as the banner does.
        List<String> nativeSeen = new CopyOnWriteArrayList<>();
        AdView nativeBanner = new AdView(activity, AdConfig.AD_TYPE_NATIVEBANNER, APP_ID);
        nativeBanner.setListener(recorder(AdViewListener.class, nativeSeen));
        showOnScreen(nativeBanner);
        await("native banner shown", () -> nativeSeen.contains("onAdShow"));

        // Destroyed, it loads no more ads when its window shows again.
        nativeBanner.onDestroyAd();
        nativeSeen.clear();
        // Makes the window visible again, the same event showOnScreen uses. After onDestroyAd this
        // must record nothing within 100 ms of main-looper time.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        idleFor(100);
        assertEquals("[]", nativeSeen.toString());
    }

    @Test
    public void aDownloadFromTheOadAdPageIsBroadcastWithItsUrl() throws Exception {
        adView(AdConfig.AD_TYPE_SPLASH);
        // An array holds the page because the lambda can only capture effectively final locals.
        AdDetailView[] page = new AdDetailView[1];
        AdMarker marker = (AdMarker) Proxy.newProxyInstance(AdMarker.class.getClassLoader(), new Class<?>[]{AdMarker.class},
                (proxy, method, args) -> {
                    // The marker learns of the click with the opened AdDetailView as its first
                    // argument; other calls are ignored.
                    if (method.getName().equals("onAdClicked")) page[0] = (AdDetailView) args[0];
                    return null;
                });
        // Clicking the view found for the package opens the ad page, which the marker then
        // captures.
        OadLoader.startApp(app.getPackageName(), "self", marker).findView(app.getPackageName()).performClick();
        String apk = "http://127.0.0.2/oad/app.apk";
        // Invokes the page's WebView download listener as a link to an APK would, with content
        // length 1.
        shadowOf(page[0]).getDownloadListener().onDownloadStart(apk, "ua", "", "application/vnd.android.package-archive", 1);
        // Of all broadcasts the app sent, the first with the OAD download action must carry the
        // URL in its apkinfo bundle.
        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.oad.zy.DOWNLOAD_OAD_TASK".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull(sent);
        assertEquals(apk, sent.getBundleExtra("apkinfo").getString("url"));
    }

    @Test
    public void constructionInitialisesOadAndHandsItTheDeviceInfo() throws Exception {
        // A new process: OAD not started, no device info handed over yet.
        for (String[] s : new String[][]{{"com.fenvezo.polysdk.view.PolyAdUtils", "initialized"},
                {"com.android.oad.c", "context"}, {"com.android.oad.OadLoader", "userInfo"}}) {
            // Each pair names a class and a static field. Booleans go back to false and other
            // fields to null, so the state is that of a process in which nothing has run.
            Field field = Class.forName(s[0]).getDeclaredField(s[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        // Device values that the handed-over info must later repeat.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("China Mobile");
        AdMarker marker = recorder(AdMarker.class, new CopyOnWriteArrayList<>());
        // With OAD reset, startApp gives null before any AdView exists.
        assertNull(OadLoader.startApp(app.getPackageName(), "self", marker));

        adView(AdConfig.AD_TYPE_SPLASH);
        // Constructing an AdView has initialised OAD, so the same call now returns a result.
        assertNotNull(OadLoader.startApp(app.getPackageName(), "self", marker));
        Field userInfo = OadLoader.class.getDeclaredField("userInfo");
        userInfo.setAccessible(true);
        // userInfo is held as a JSON string; its andid and optname must equal the values set
        // above.
        JSONObject info = new JSONObject((String) userInfo.get(null));
        assertEquals("9774d56d682e549c", info.getString("andid"));
        assertEquals("China Mobile", info.getString("optname"));
    }
}
