package com.fenvezo.polysdk;

import static com.fenvezo.polysdk.PolyAdViewTest.APP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvezo.adserver.AdServer;
import com.fenvezo.polysdk.model.AdInfo;
import com.fenvezo.polysdk.view.AdConfig;
import com.fenvezo.polysdk.view.AdView;
import com.fenvezo.polysdk.view.PolyAdUtils;
import com.fenvezo.sdk.AdTestBase;

import org.junit.Test;

/** The poly config: how often the AdViews fetch it, and how a slot's pick follows it. */
public class PolyConfigTest extends AdTestBase {
    private static final int BANNER = AdConfig.AD_TYPE_BANNER;

    /** An AdView made as the app makes one; the config fetch it may start has ended on return. */
    private void make() throws InterruptedException {
        new AdView(activity, BANNER, APP_ID);
        Thread.sleep(300);
    }

    private static int fetches() {
        return AdServer.tracked("poly_config", APP_ID);
    }

    @Test
    public void configIsFetchedAtMostThreeTimesADayAndNotAgainAfterASuccess() throws Exception {
        AdServer.stop(); // unreachable: each pull fails
        for (int i = 0; i < 3; i++) {
            make();
        }
        AdServer.start(); // a new server, its counts at 0
        make();
        assertEquals(0, fetches());
        assertNull(PolyAdUtils.pickAdConfig(app, APP_ID, BANNER));

        // The next day (the app's clock is the host's: the last pull is put a day back).
        app.getSharedPreferences("fenvezo_poly_config", 0).edit()
                .putLong("polyconfigpulltime", System.currentTimeMillis() - 86_400_000L).commit();
        make();
        await("config fetched", () -> PolyAdUtils.pickAdConfig(app, APP_ID, BANNER) != null);
        make();
        make();
        assertEquals(1, fetches());
    }

    @Test
    public void aPickFollowsTheConfiguredWeights() throws Exception {
        make();
        await("config fetched", () -> PolyAdUtils.pickAdConfig(app, APP_ID, BANNER) != null);
        // The stand-in weighs channels 0, 32, 34, 35 and 30 at 1 to 5.
        int[] channels = {0, 32, 34, 35, 30};
        int[] counts = new int[channels.length];
        int picks = 6000;
        for (int i = 0; i < picks; i++) {
            AdInfo pick = PolyAdUtils.pickAdConfig(app, APP_ID, BANNER);
            assertEquals(APP_ID + "-" + pick.getPriority(), pick.getSlotId());
            for (int c = 0; c < channels.length; c++) {
                counts[c] += pick.getPriority() == channels[c] ? 1 : 0;
            }
        }
        for (int c = 0; c < channels.length; c++) {
            assertEquals("channel " + channels[c], picks * (c + 1) / 15.0, counts[c], picks * 0.025);
        }
    }
}
