/*
 * Tests the invited-friends screen. One test binds a new user to an inviter and reads the friend
 * count, reward header and list row. Another shows that a session ended by a password reset makes
 * the list load fail with a toast. A third opens the share poster, saves it to external storage
 * and shares it, after which the bill list shows the share reward.
 */
package com.bravelor.ypai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.bravelor.ypai.R;
import com.bravelor.ypai.http.task.BindMasterIdTask;
import com.bravelor.ypai.http.task.ForgetPwdTask;
import com.bravelor.ypai.http.task.SendCodeTask;
import com.bravelor.ypai.proto.resp.vo.UserInfo;
import com.bravelor.ypai.stubserver.ApiServer;
import com.bravelor.ypai.ui.activity.FriendActivity;
import com.bravelor.ypai.ui.activity.NotecaseActivity;
import com.bravelor.ypai.ui.activity.SharePicActivity;
import com.bravelor.ypai.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest extends WalletScreensBase {

    @Test
    public void listsTheInvitedFriendsAndTheReward() throws Exception {
        String mobile = newMobile();
        // The inviter is registered first, and its number is kept so it can sign back in after the
        // friend's sign-up.
        UserInfo inviter = register(mobile, "secret1");
        UserInfo friend = newUser();
        // Runs as the friend, who names the inviter as master.
        call(r -> new BindMasterIdTask(context, false, r::accept), String.valueOf(inviter.getId()));
        logIn(mobile, "secret1");

        FriendActivity invites = open(FriendActivity.class);
        // One invited friend gives a header reward of 0.300.
        assertEquals("1位好友，共获得奖励0.300元", text(invites, R.id.tv_friend_num));
        // The row shows the friend's nickname, today's date as the joining day, and 0.0 earned so
        // far.
        assertEquals(Arrays.asList(friend.getNickname(), DateUtil.formatDate(new Date(), "yyyy-MM-dd"), "已赚0.0元"),
                rows(invites, R.id.list_view_friends, R.id.tv_friend_item_nickname, R.id.tv_friend_item_date, R.id.tv_friend_item_money));
    }

    @Test
    public void aFailedListSaysWhy() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");
        // the password is reset on another phone, which ends this one's session
        call(r -> new SendCodeTask(context, false, r::accept), mobile, "3");
        // This uses the code the server recorded for the reset request just sent.
        call(r -> new ForgetPwdTask(context, false, r::accept), mobile, "secret2", ApiServer.lastSmsCode(mobile));

        // The list request still carries the old token, so the screen's only result is the
        // session-expired toast.
        open(FriendActivity.class);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePosterIsSavedAndItsShareEarnsTheShareReward() throws Exception {
        newUser();
        FriendActivity invites = open(FriendActivity.class);
        invites.findViewById(R.id.rl_share_code).performClick();
        SharePicActivity poster = next(invites, SharePicActivity.class);
        assertEquals("二维码分享", text(poster, R.id.tv_web_view_title));
        // The poster pager offers two images.
        assertEquals(2, ((ViewPager) poster.findViewById(R.id.vp_pic)).getAdapter().getCount());

        poster.findViewById(R.id.ll_save_photo).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved file is named after the resource id of the first share image and sits under
        // ypai/ in external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ypai/ypai_share" + R.mipmap.share_code_1 + ".png").isFile());

        poster.findViewById(R.id.ll_share_friend).performClick();
        // The share reward is granted by a request, which must run before the bill list is opened.
        settle();
        // The bill list holds just this row: the share task reward of 100 coins.
        assertEquals(Arrays.asList("任务奖励：分享", "100.0金"), billRows(open(NotecaseActivity.class)));
    }
}
