/*
 * Tests the tasks page in three ways. Shown as a tab of the main screen after real-name
 * verification, it lists the rewards and marks that task done. Its task buttons lead to the
 * account screen, the friend screen and the main screen's video page. Opened alone in
 * TaskActivity, it shows its header image while the task list layout stays gone.
 */
package com.bravelor.ypai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bravelor.ypai.R;
import com.bravelor.ypai.http.task.AutonymTask;
import com.bravelor.ypai.ui.activity.FriendActivity;
import com.bravelor.ypai.ui.activity.MainActivity;
import com.bravelor.ypai.ui.activity.TaskActivity;
import com.bravelor.ypai.ui.activity.UserMessageActivity;
import com.bravelor.ypai.ui.fragment.TaskFragment;
import com.bravelor.ypai.ui.fragment.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest extends WalletScreensBase {

    @Test
    public void listsTheRewardsAndMarksTheTaskDone() throws Exception {
        newUser();
        // Verified before the tab opens, so the page already shows the verification task as done.
        call(r -> new AutonymTask(context, false, r::accept), "张三");
        MainActivity main = mainTab(R.id.item_navigation_task);
        assertTrue(page(main) instanceof TaskFragment);

        assertTrue(main.findViewById(R.id.lin_layout).isShown());
        assertEquals("实名认证", text(main, R.id.tx_once_three_one));
        assertEquals("已完成", text(main, R.id.btn_send_autonym));
        assertFalse(main.findViewById(R.id.btn_send_autonym).isEnabled());
        assertEquals("今日观看10个不同的视频", text(main, R.id.tx_once_eight_two));
    }

    @Test
    public void aTaskButtonLeadsToWhereTheTaskIsDone() throws Exception {
        newUser();
        MainActivity main = mainTab(R.id.item_navigation_task);
        main.findViewById(R.id.btn_send_bind_wechat).performClick();
        next(main, UserMessageActivity.class);
        main.findViewById(R.id.btn_send_invite).performClick();
        next(main, FriendActivity.class);
        // The video button starts no screen; it switches the main pager instead. So the check
        // settles first and then reads the page shown.
        main.findViewById(R.id.btn_send_video).performClick();
        settle();
        assertTrue(page(main) instanceof VideoFragment);
    }

    @Test
    public void taskActivityShowsTheTaskPageWithoutLoadingIt() throws Exception {
        TaskActivity screen = open(TaskActivity.class);
        assertTrue(screen.findViewById(R.id.img_welfare).isShown());
        assertEquals(View.GONE, screen.findViewById(R.id.lin_layout).getVisibility());
    }
}
