/*
 * Drives the video screens as a user on a phone would, against ApiServer. It covers channel and
 * hot feeds that load more as the list is swiped, and the two detail screens liking, following and
 * sharing. It also covers coins earned while a video plays reaching the server balance, and the
 * likes page with its paging, pull-to-refresh and full-screen playback. Every screen a test opens
 * through openMain or tapRow goes into opened, which closeScreens tears down afterwards, newest
 * first. Gestures are built from raw touch events. waitFor runs the main looper and real time
 * until a condition holds or 20 s pass. Server state (the balance and the once tasks) is read by
 * calling ApiServer's handler directly with the user's token.
 */
package com.bravelor.ypai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bravelor.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;
import com.bravelor.ypai.Device;
import com.bravelor.ypai.R;
import com.bravelor.ypai.adapter.ViewPagerAdapter;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.TaskTestBase;
import com.bravelor.ypai.http.task.LikeTask;
import com.bravelor.ypai.stubserver.ApiServer;
import com.bravelor.ypai.ui.activity.LaunchActivity;
import com.bravelor.ypai.ui.activity.MainActivity;
import com.bravelor.ypai.ui.activity.VerticalDetailActivity;
import com.bravelor.ypai.ui.activity.VideoDetailActivity;
import com.bravelor.ypai.util.PreferenceUtils;
import com.bravelor.ypai.view.PullDownView;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The video screens, used by a signed-in user on the phone, the replacement server answering. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest extends TaskTestBase {

    /**
     * Controllers in the order their screens opened; closeScreens walks it backward.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void phone() {
        Device.realPhone();
        // the phone plays every served video (30 s); as on a phone, an idle player answers getDuration
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("idle")));
    }

    /** The user leaves the app: its screens are paused and closed, the last opened first. */
    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            close(opened.get(i));
        }
    }

    /**
     * Closes a screen the way a user leaving it does: pause, stop, then destroy.
     */
    private static void close(ActivityController<?> screen) {
        // A screen already closed, such as the detail screen watchTheFirstVideo closes itself, is
        // not taken through its lifecycle a second time.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void channelTabShowsItsVideosAndScrollingDownLoadsMore() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");
        // a second start, signed in before with "remember me": past the splash the start signs in by
        // itself (a failed sign-in would open LoginActivity) and loads the channels
        PreferenceUtils.putPreference(context, "com.ypai.video.PHONE", mobile);
        PreferenceUtils.putPreference(context, "com.ypai.video.PWD", "secret1");
        Device.permissionsGrantedBefore();
        // The cast fails if the start does not end on MainActivity.
        MainActivity main = (MainActivity) Device.run(LaunchActivity.class, 60_000);
        assertEquals("the splash names the app's FileProvider to the ad SDK", "com.bravelor.ypai.FileProvider",
                com.fenvezo.sdk.util.PrefsStore.getAuthority(context));
        View page = page(main, 0, 0);
        ListView list = list(page);
        // A channel's first page holds 8 videos.
        waitFor("社会's first page", () -> rows(list).size() == 8);
        List<Object> first = rows(list);

        List<View> tabs = new ArrayList<>();
        collect(page.findViewById(R.id.magic_indicator), ClipPagerTitleView.class, tabs);
        // collect walks the indicator depth first, so tabs come in layout order and index 1 is the
        // second channel.
        assertEquals(4, tabs.size());
        tabs.get(1).performClick();
        // The rows must share none with the first channel's, so the list has really been replaced
        // rather than still showing 社会.
        waitFor("搞笑's first page", () -> rows(list).size() == 8 && Collections.disjoint(rows(list), first));
        scrollUntil("搞笑's second page", list, () -> rows(list).size() == 10);
        // A second page adds 2 rows to make 10; a set of size 10 shows that none is repeated.
        assertEquals(10, new HashSet<>(rows(list)).size());
        // past the channel's last video the feed says so
        ListAdapter adapter = list.getAdapter();
        // The adapter's last position is the footer, and its first child holds the footer's text.
        TextView footer = (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
        scrollUntil("搞笑's end", list, () -> "没有更多了".contentEquals(footer.getText()));
    }

    @Test
    public void hotListShowsRecommendedVideosAndScrollingDownLoadsMore() throws Exception {
        newUser();
        ListView list = list(page(openMain(), R.id.item_navigation_hot, 1));
        waitFor("hot videos", () -> rows(list).size() == 8);
        // Two pages of 8 give 16 rows, all distinct.
        scrollUntil("more hot videos", list, () -> rows(list).size() == 16);
        assertEquals(16, new HashSet<>(rows(list)).size());
    }

    @Test
    public void videoDetailLikesFollowsAndReportsTheShare() throws Exception {
        newUser();
        MainActivity main = openMain();
        VideoDetailActivity detail = tapRow(main, list(page(main, 0, 0)), 0, VideoDetailActivity.class);
        TextView likes = detail.findViewById(R.id.tv_video_favorite_count);
        int before = Integer.parseInt(likes.getText().toString());
        TextView follow = detail.findViewById(R.id.tv_focus_btn);

        detail.findViewById(R.id.iv_video_detail_favorite_btn).performClick();
        follow.performClick();
        detail.findViewById(R.id.iv_video_item_share).performClick();
        // All three taps are made before any waiting, and each result is then awaited on its own.
        waitFor("one more like", () -> likes.getText().toString().equals(String.valueOf(before + 1)));
        waitFor("followed", () -> "已关注".contentEquals(follow.getText()));
        // videoShared reads the once tasks from the server, so it passes only once the share has
        // been reported.
        waitFor("share reported", this::videoShared);

        // the recommended videos below; a tap opens one in place of this screen
        ListView recommended = detail.findViewById(R.id.lv_recommond_video_item);
        waitFor("recommended videos", () -> recommended.getChildCount() > 0);
        recommended.performItemClick(recommended.getChildAt(0), 0, 0);
        // The tap finishes this screen and starts a new VideoDetailActivity. Its video_id extra is
        // the tapped row's id as a string.
        assertTrue(detail.isFinishing());
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(rows(recommended).get(0)), next.getStringExtra("video_id"));
    }

    @Test
    public void verticalDetailLikesFollowsAndReportsTheShare() throws Exception {
        newUser();
        MainActivity main = openMain();
        ListView hot = list(page(main, R.id.item_navigation_hot, 1));
        waitFor("hot videos", () -> rows(hot).size() == 8);
        VerticalDetailActivity detail = tapRow(main, hot, 1, VerticalDetailActivity.class);
        RecyclerView pager = detail.findViewById(R.id.rl_detail_recycler);
        // More than one item plus a bound row means the tapped video and those after it are
        // loaded.
        waitFor("the video and the next ones", () -> pager.getAdapter().getItemCount() > 1 && pager.getChildCount() > 0);
        View shown = pager.getChildAt(0);
        TextView likes = shown.findViewById(R.id.tv_video_detail_favorite_count);
        int before = Integer.parseInt(likes.getText().toString());
        View follow = shown.findViewById(R.id.iv_video_detail_add_follow);

        shown.findViewById(R.id.iv_video_detail_favorite).performClick();
        follow.performClick();
        shown.findViewById(R.id.iv_video_detail_share).performClick();
        waitFor("one more like", () -> likes.getText().toString().equals(String.valueOf(before + 1)));
        // Following hides the follow icon.
        waitFor("followed", () -> follow.getVisibility() == View.INVISIBLE);
        waitFor("share reported", this::videoShared);

        // on, a video at a time, to the last one, which loads the next page: the rows, bound again to
        // the videos not liked, show no red heart over their white one; then back to the liked video
        int loaded = pager.getAdapter().getItemCount();
        for (int i = 1; i < loaded; i++) {
            // A final copy of i for use in the lambdas.
            int next = i;
            pager.smoothScrollToPosition(next);
            waitFor("video " + next, () -> pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                    && pager.findViewHolderForAdapterPosition(next) != null);
            View row = pager.findViewHolderForAdapterPosition(next).itemView;
            assertNull(((ImageView) row.findViewById(R.id.iv_video_detail_favorite)).getDrawable());
        }
        // Reaching the last loaded video asks for the next page, so the item count grows.
        waitFor("the next page", () -> pager.getAdapter().getItemCount() > loaded);
        pager.scrollToPosition(0);
        waitFor("the liked video", () -> pager.findViewHolderForAdapterPosition(0) != null);
        View liked = pager.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(String.valueOf(before + 1), ((TextView) liked.findViewById(R.id.tv_video_detail_favorite_count)).getText().toString());
        // The liked video keeps its raised count, and its like button stays disabled.
        assertFalse(liked.findViewById(R.id.iv_video_detail_favorite).isEnabled());
    }

    @Test
    public void coinsEarnedWhileAVideoPlaysAreShownAndUploaded() throws Exception {
        newUser();
        MainActivity main = watchTheFirstVideo(openMain());
        waitFor("coins uploaded", () -> balance() > 0);
        // The count shown and the server balance agree within 0.02 coins.
        assertEquals(shown(main), balance(), 0.02);
    }

    @Test
    public void aGuestsCoinsReachTheBalanceAtSignUp() throws Exception {
        // No sign-up first, so the coins are earned as a guest.
        MainActivity main = watchTheFirstVideo(openMain());
        AccountScreensTest.signUp(newMobile(), "secret1");
        // A balance above 0 on the new account means the guest's coins reached it.
        waitFor("the guest's coins uploaded", () -> balance() > 0);
        assertEquals(shown(main), balance(), 0.02);
    }

    @Test
    public void likedVideosShowInMyLikesPageByPage() throws Exception {
        newUser();
        List<Object> liked = new ArrayList<>();
        for (long id = 101; id <= 109; id++) {
            call(r -> new LikeTask(context, false, r::accept), String.valueOf(id), "2");
            // Inserted at the front, so liked ends newest first (109, 108, … 101), the order the
            // likes page shows.
            liked.add(0, id);
        }
        ListView list = list(page(openMain(), R.id.item_navigation_collection, 3));
        waitFor("first page of likes", () -> rows(list).size() == 8);
        // The first page holds the 8 newest, 109 down to 102; a further scroll brings in 101.
        assertEquals(liked.subList(0, 8), rows(list));
        scrollUntil("all likes", list, () -> rows(list).equals(liked));
    }

    @Test
    public void aLoadMoreWithoutNetworkAddsNoRowAndTheNextOneLoads() throws Exception {
        newUser();
        MainActivity main = openMain();
        ListView feed = list(page(main, 0, 0));
        waitFor("社会's first page", () -> rows(feed).size() == 8);
        ListView hot = list(page(main, R.id.item_navigation_hot, 1));
        waitFor("hot videos", () -> rows(hot).size() == 8);
        // With the server stopped, swipes on both lists ask for more rows and fail.
        ApiServer.stop();
        try {
            for (int i = 0; i < 3; i++) {
                swipeUp(feed);
                swipeUp(hot);
                // 300 ms of looper time and 200 ms of real time let each failed request end before
                // the next swipe.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                Thread.sleep(200);
            }
            assertEquals(8, rows(feed).size());
            assertEquals(8, rows(hot).size());
        } finally {
            // Started again even if an assertion fails, so @After can stop it and the later steps
            // have a server.
            ApiServer.start(80);
        }
        // The failed loads left no row behind: the next swipe still loads page two, giving 16
        // distinct rows.
        scrollUntil("more hot videos", hot, () -> rows(hot).size() == 16);
        assertEquals(16, new HashSet<>(rows(hot)).size());
    }

    @Test
    public void pullingMyLikesDownEndsTheRefreshAndShowsANewLike() throws Exception {
        newUser();
        View page = page(openMain(), R.id.item_navigation_collection, 3);
        PullDownView likes = page.findViewById(R.id.video_item_view);
        ListView list = likes.getListView();
        // Adapter position 0 is the pull-down header, and its first child shows the refresh state
        // text.
        TextView header = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        // A background appears while there are no likes to show.
        waitFor("the no-likes picture", () -> page.getBackground() != null);
        pullDown(likes);
        // The header text returns to 下拉刷新 when the refresh ends, even though nothing was loaded.
        waitFor("no likes yet, the refresh ends", () -> "下拉刷新".contentEquals(header.getText()));
        call(r -> new LikeTask(context, false, r::accept), "101", "2");
        pullDown(likes);
        // Ids come back as Long values, hence 101L.
        waitFor("the new like", () -> rows(list).equals(Collections.singletonList(101L)));
    }

    @Test
    public void backTakesAVideoInMyLikesOutOfFullScreen() throws Exception {
        newUser();
        call(r -> new LikeTask(context, false, r::accept), "101", "2");
        MainActivity main = openMain();
        ListView list = list(page(main, R.id.item_navigation_collection, 3));
        // Children beyond the header views mean the liked video's row exists.
        waitFor("the liked video", () -> list.getChildCount() > list.getHeaderViewsCount());
        JCVideoPlayer player = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.player_list_video);
        player.findViewById(R.id.start).performClick();
        if (!JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED) { // on mobile data the player asks first, and the user agrees
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric has no display, so the test hands the shared TextureView its surface to let
        // playback start.
        JCMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 405);
        waitFor("the video plays", () -> player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING);
        player.findViewById(R.id.fullscreen).performClick();
        // The second floor holds the full-screen player while that player is shown.
        assertNotNull("full screen", JCVideoPlayerManager.getSecondFloor());
        Thread.sleep(400); // the player takes no back key in its first 300 ms of full screen

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(JCVideoPlayerManager.getSecondFloor());
        // Back clears the full-screen player and makes the list's player the current one again.
        assertEquals(player, JCVideoPlayerManager.getCurrentJcvd());
    }

    // ---------------------------------------------------------------- what the user does and sees

    private MainActivity openMain() throws InterruptedException {
        // setup takes the screen through create, start and resume. The controller is kept in
        // opened so closeScreens can close it.
        opened.add(Robolectric.buildActivity(MainActivity.class).setup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return (MainActivity) opened.get(opened.size() - 1).get();
    }

    /** The pager page, after a tap on its bottom navigation item (0: the first page, already shown). */
    private static View page(MainActivity main, int item, int index) throws InterruptedException {
        if (item != 0) {
            main.findViewById(item).performClick();
        }
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // Waits until the pager is on index and its fragment has a view, since a fragment not yet
        // created returns none.
        waitFor("page " + index, () -> pager.getCurrentItem() == index
                && ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView() != null);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static ListView list(View page) {
        return ((PullDownView) page.findViewById(R.id.video_item_view)).getListView();
    }

    /** The video ids of the list's rows, in order. */
    private static List<Object> rows(ListView list) {
        List<Object> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter, as before the list is set up, yields no ids.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only Map items that carry a video_id are kept; other items are skipped.
            if (item instanceof Map && ((Map<?, ?>) item).get("video_id") != null) {
                ids.add(((Map<?, ?>) item).get("video_id"));
            }
        }
        return ids;
    }

    /** Taps the list's row and starts, as the system does, the detail screen it asks for. */
    private <T extends Activity> T tapRow(Activity main, ListView list, int row, Class<T> screen) throws Exception {
        // a row of data shown, not just the list's loading footer (which takes no taps)
        waitFor("row " + row, () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > row
                && list.getLastVisiblePosition() >= row + list.getHeaderViewsCount());
        // List positions count the header views first. For example, with one header, row 0 is
        // position 1. getChildAt wants the index among visible children, so the first visible
        // position is subtracted.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // The started intent must name the expected screen before the screen is built from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).setup();
        opened.add(started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return started.get();
    }

    /** Opens the feed's first video, lets it play until coins are counted and goes back. */
    private MainActivity watchTheFirstVideo(MainActivity main) throws Exception {
        VideoDetailActivity detail = tapRow(main, list(page(main, 0, 0)), 0, VideoDetailActivity.class);
        TextView counting = detail.findViewById(R.id.tv_today_income);
        // the phone's display gives the player its surface, and the video starts
        TextureView surface = JCMediaManager.textureView;
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 405);
        waitFor("coins counted while the video plays", () -> Double.parseDouble(counting.getText().toString()) > 0.1);

        detail.findViewById(R.id.iv_left_black_ico).performClick();
        assertTrue(detail.isFinishing());
        // The detail screen is the last one opened. Closing it now brings the user back to main,
        // and closeScreens will later skip it.
        close(opened.get(opened.size() - 1));
        return main;
    }

    /** The coins the main screen shows, more than the 0.1 counted. */
    private static double shown(MainActivity main) {
        double shown = Double.parseDouble(((TextView) main.findViewById(R.id.tv_today_income)).getText().toString());
        assertTrue("shown " + shown, shown > 0.1);
        return shown;
    }

    /** The user swipes the list up, a swipe at a time, until it shows what is asked for. */
    private static void scrollUntil(String what, ListView list, BooleanSupplier shown) throws InterruptedException {
        // At most 10 swipes, each followed by 300 ms of looper time and 100 ms of real time;
        // waitFor then allows up to 20 s more.
        for (int i = 0; i < 10 && !shown.getAsBoolean(); i++) {
            swipeUp(list);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
        waitFor(what, shown);
    }

    /** A finger dragged from the bottom of the view to its top. */
    private static void swipeUp(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // For an 800 px view the finger starts at y 795. Each of the 10 moves steps up 79 px,
        // reaching 5 at the tenth, where the finger lifts at 200 ms.
        float y = view.getHeight() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - i * (y - 5) / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** A finger dragged from the top of the view down to its bottom. */
    private static void pullDown(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            // The finger moves from 5 down in 10 equal steps to height − 5; for an 800 px view the
            // last step is 5 + 10 × 79 = 795.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * (view.getHeight() - 10) / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, view.getHeight() - 5, 0));
    }

    /** The user's balance on the server, in coins. */
    private double balance() {
        // Asks ApiServer's handler directly with the session token, bypassing the app, and reads
        // data.userAccount.balance.
        JSONObject account = ApiServer.api().handle("user/userAccount", UserSession.getInstance().getToken(context), null, null);
        return account.getJSONObject("data").getJSONObject("userAccount").getDoubleValue("balance");
    }

    /** The tasks screen's first once task, "发视频" (share a video with a friend), is done. */
    private boolean videoShared() {
        JSONObject tasks = ApiServer.api().handle("task/onceTask", UserSession.getInstance().getToken(context), null, null);
        // Status 1 on the first once task marks that task done.
        return tasks.getJSONArray("data").getJSONObject(0).getIntValue("status") == 1;
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        // Depth first, parent before children, so matches come in layout order.
        if (type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Runs the main looper, the app's tasks and threads until the user sees what is asked for. */
    static void waitFor(String what, BooleanSupplier shown) throws InterruptedException {
        // Sets a 20 s wall-clock deadline. Each round runs 50 ms of looper time, then sleeps 20 ms
        // so the app's threads can answer.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!shown.getAsBoolean()) {
            assertTrue("never shown: " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
