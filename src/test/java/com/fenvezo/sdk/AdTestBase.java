package com.fenvezo.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenvezo.adserver.AdServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK as the app's screens do, in an Activity, against the ad server stand-in on 127.0.0.2.
 * TLS is the JVM's own, trusting the stand-in's certificate: with Robolectric's Conscrypt first, the JVM's TLS fails to start.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AdTestBase {
    protected Application app;
    protected Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        AdServer.start();
    }

    @AfterClass
    public static void stopServer() {
        AdServer.stop();
    }

    @Before
    public void openScreen() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the main looper run, its clock going on 50 ms a turn, until the condition holds (20 s at most). */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Puts the view on the screen; Robolectric leaves the window's visibility GONE, a device reports VISIBLE. */
    protected void showOnScreen(View view) {
        activity.setContentView(view);
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    /** A device on Wi-Fi with room to spare; Robolectric's network infos have no type names, and its disks no space. */
    protected void onWifiWithFreeStorage() {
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

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The last view that reacts to a click: the close button of the SDK's ad layouts. */
    protected static View lastClickable(View view) {
        View found = view.hasOnClickListeners() ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = lastClickable(((ViewGroup) view).getChildAt(i));
                found = child != null ? child : found;
            }
        }
        return found;
    }

    /** What an AdViewListener was told, in order. */
    protected static class Events implements AdViewListener {
        final List<String> seen = new CopyOnWriteArrayList<>();
        volatile String click;

        public void onAdReady() { seen.add("ready"); }
        public void onAdFailed(String reason) { seen.add("failed " + reason); }
        public void onAdClick(String result) { click = result; seen.add("click"); }
        public void onAdShow() { seen.add("show"); }
        public void onAdDismissed() { seen.add("dismissed"); }
        public void onAdSwitch() { seen.add("switch"); }

        boolean has(String event) { return seen.contains(event); }
    }
}
