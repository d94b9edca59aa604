/*
 * Checks the Me tab for a new user: the newcomer gift is claimed from the dialog shown when the
 * main screen opens, the tab then shows the user's nickname, id and 500-coin balance, and its
 * bills, invite and account entries start their screens.
 */
package com.bravelor.ypai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravelor.ypai.R;
import com.bravelor.ypai.proto.resp.vo.UserInfo;
import com.bravelor.ypai.ui.activity.FriendActivity;
import com.bravelor.ypai.ui.activity.MainActivity;
import com.bravelor.ypai.ui.activity.NotecaseActivity;
import com.bravelor.ypai.ui.activity.UserMessageActivity;
import com.bravelor.ypai.ui.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends WalletScreensBase {

    @Test
    public void showsTheUserTheNewcomerGiftAndLeadsToBillsInvitesAndAccount() throws Exception {
        UserInfo user = newUser();
        MainActivity main = open(MainActivity.class);
        // The latest dialog is the one the main screen showed on opening; its gift image claims
        // the newcomer gift.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_person_gift).performClick();
        // Lets the gift request finish before switching tabs, so the balance below includes it.
        settle();
        main.findViewById(R.id.item_navigation_me).performClick();
        settle();

        assertTrue(page(main) instanceof MeFragment);
        assertEquals(user.getNickname(), text(main, R.id.tv_me_nickname));
        assertEquals("ID：" + user.getId(), text(main, R.id.tv_me_user_id));
        // 500 coins from the gift, shown with one decimal.
        assertEquals("500.0", text(main, R.id.tv_me_balance));
        // 500 coins ≈ 0.50 yuan.
        assertEquals("≈0.50元", text(main, R.id.tv_me_money));

        // Each entry is expected to start the named screen from MainActivity.
        main.findViewById(R.id.ll_me_bills).performClick();
        next(main, NotecaseActivity.class);
        main.findViewById(R.id.ll_me_invite).performClick();
        next(main, FriendActivity.class);
        main.findViewById(R.id.ll_me_account).performClick();
        next(main, UserMessageActivity.class);
    }
}
