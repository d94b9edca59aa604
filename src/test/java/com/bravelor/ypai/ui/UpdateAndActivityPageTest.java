/*
 * Drives the launch screen's version check and the main screen's activity page against ApiServer.
 * Each test starts the server on port 80 with the session cleared, and stops it afterwards. A
 * server version of 1.2.0 brings up the update dialog. Its cancel leads on to MainActivity, a
 * forced update hides the cancel and downloads the file, and a stopped server makes the download
 * fail. The last test plays the WebView engine's part itself: it fetches the page at the loaded
 * URL and passes its title and full progress to the page's chrome client.
 */
package com.bravelor.ypai.ui;

import static com.bravelor.ypai.ui.AccountScreensTest.click;
import static com.bravelor.ypai.ui.AccountScreensTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravelor.ypai.Device;
import com.bravelor.ypai.R;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.stubserver.ApiServer;
import com.bravelor.ypai.ui.activity.ActivityWebActivity;
import com.bravelor.ypai.ui.activity.LaunchActivity;
import com.bravelor.ypai.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndActivityPageTest {

    @Before
    public void server() throws Exception {
        ApiServer.start(80);
        // Signed out at the start, so no token from an earlier test reaches the launch or the
        // sign-up.
        UserSession.getInstance().clearSession();
        Device.realPhone();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    /** a newer version on the server shows the update dialog; its cancel goes on to the main screen */
    @Test
    public void updateDialogCancelContinuesTheStart() throws Exception {
        ApiServer.setVersion("1.2.0");
        Activity launch = Device.run(LaunchActivity.class, 60_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.version_dialog_tv_msg)).getText().toString().contains("1.2.0"));

        dialog.findViewById(R.id.version_dialog_cancel).performClick();
        AccountScreensTest.settle();
        assertTrue(!dialog.isShowing() && launch.isFinishing());
        // Robolectric records the start of MainActivity instead of running it; the recorded intent
        // names the class.
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    /** a forced update has no cancel; confirming downloads the named file to 100 %, whose signature check rejects it */
    @Test
    public void forcedUpdateDownloadsAndChecksTheFile() throws Exception {
        ApiServer.setVersion("1.2.0");
        ApiServer.setMust(1);
        Activity launch = Device.run(LaunchActivity.class, 60_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.version_dialog_cancel).getVisibility());

        dialog.findViewById(R.id.version_dialog_commit).performClick();
        // Confirming makes the download's progress dialog the latest dialog, in place of the
        // update dialog.
        Dialog download = ShadowDialog.getLatestDialog();
        VideoScreensTest.waitFor("the download's end", () -> !download.isShowing());
        assertEquals("100%", ((TextView) download.findViewById(R.id.custom_download_dialog_tv)).getText().toString());
        // The rejected file's path is logged under this tag. That the path no longer exists shows
        // the file was removed after the check failed.
        assertFalse(new File(ShadowLog.getLogsForTag("download file rejected:").get(0).msg).exists());
        // No screen follows a rejected forced update, so the launch goes no further.
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    /** a download the network cuts off closes its progress dialog */
    @Test
    public void aFailedDownloadClosesItsDialog() throws Exception {
        ApiServer.setVersion("1.2.0");
        Device.run(LaunchActivity.class, 60_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Stopped after the dialog appears and before the confirm, so the download's request finds
        // no server.
        ApiServer.stop();
        dialog.findViewById(R.id.version_dialog_commit).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // waitFor fails the test if the dialog is still shown after its 20 s limit.
        VideoScreensTest.waitFor("the failed download's end", () -> !download.isShowing());
    }

    /** the activity button on the main screen opens the activity page with the user's token */
    @Test
    public void activityButtonOpensTheActivityPage() throws Exception {
        // A signed-in user is needed, since the page URL carries the user's token.
        signUp("13900000021", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.bottom_navigation_activity);
        assertEquals(View.GONE, main.findViewById(R.id.bottom_navigation_activity).getVisibility());
        // The tap only records the intent; the test starts ActivityWebActivity from it itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityWebActivity web = Robolectric.buildActivity(ActivityWebActivity.class, intent).setup().get();

        WebView view = web.findViewById(R.id.wv_activity);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url.endsWith("/activityIndex/" + UserSession.getInstance().getToken(main)));
        // The WebView engine's part, which Robolectric lacks: load the page and report its title.
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the text between the first title tags that sit on one line of the page.
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(page);
        assertTrue(title.find());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
        // Progress at 100 hides the page's progress bar, as the last assertion checks.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals("活动", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.pb_web_progress).getVisibility());
    }
}
