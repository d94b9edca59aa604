/*
 * Runs the app's launch flow from LaunchActivity against the stub server on a device in its phone
 * state, and checks that a first start with no user ends on the main screen. That screen must stay
 * open, the session must have no logged-in user, and more than one channel must have loaded.
 */
package com.bravelor.ypai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bravelor.ypai.Device;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.stubserver.ApiServer;
import com.bravelor.ypai.ui.activity.LaunchActivity;
import com.bravelor.ypai.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Before
    public void serverAndPhone() throws Exception {
        // The server starts before each test and stops after it, so each launch talks to a fresh
        // server.
        ApiServer.start(80);
        Device.realPhone();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    /** first start reaches the main screen as a guest */
    @Test
    public void firstStartReachesTheMainScreenAsAGuest() throws Exception {
        // Waits up to 60_000 for the flow to settle and returns the screen it reached.
        Activity screen = Device.run(LaunchActivity.class, 60_000);

        assertEquals(MainActivity.class, screen.getClass());
        assertFalse(screen.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn(screen));
        // More than one channel means the channel list came from the server during launch.
        assertTrue("channels loaded", UserSession.getInstance().getChannels(screen).size() > 1);
    }
}
