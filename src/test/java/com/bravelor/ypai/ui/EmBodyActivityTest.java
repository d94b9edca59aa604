/*
 * Covers the wallet's withdrawal flow through the screens, using the WalletScreensBase helpers to
 * open activities, read texts, let requests run and follow started activities. A new user with no
 * coins and no WeChat link is refused and led from a dialog to the account screen. A user brought
 * to 4100 coins through server tasks withdraws twice, and both the wallet screen and the Me tab
 * must show the reduced balance after each withdrawal.
 */
package com.bravelor.ypai.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.bravelor.ypai.R;
import com.bravelor.ypai.http.task.AutonymTask;
import com.bravelor.ypai.http.task.BindMasterIdTask;
import com.bravelor.ypai.http.task.RegistTask;
import com.bravelor.ypai.http.task.WeChatBindTask;
import com.bravelor.ypai.proto.resp.vo.UserInfo;
import com.bravelor.ypai.ui.activity.EmBodyActivity;
import com.bravelor.ypai.ui.activity.MainActivity;
import com.bravelor.ypai.ui.activity.UserMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmBodyActivityTest extends WalletScreensBase {

    @Test
    public void withdrawalWithoutWeChatIsRefusedAndLeadsToBinding() throws Exception {
        // A fresh user has no coins and no WeChat link, so withdrawal is refused.
        newUser();
        EmBodyActivity wallet = open(EmBodyActivity.class);
        assertEquals("0.0", text(wallet, R.id.embody_virtual_money));

        // An amount option is chosen before the confirm button.
        wallet.findViewById(R.id.embody_02).performClick();
        wallet.findViewById(R.id.btn_sure_embody).performClick();
        // Lets the withdrawal request and its answer run before the toast and dialog are read.
        settle();
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提现前请先绑定微信", ((TextView) dialog.findViewById(R.id.tx_hint_name)).getText().toString());
        // The dialog's WeChat button must start UserMessageActivity from the wallet.
        dialog.findViewById(R.id.btn_wechat).performClick();
        next(wallet, UserMessageActivity.class);
    }

    /** 4100 coins: nine invited friends, the invite, real name and WeChat tasks, and the newcomer gift. */
    @Test
    public void withdrawalsTakeTheAmountOffTheBalanceInWalletAndMeTab() throws Exception {
        // The number is kept because each newUser below logs in as the new friend, and the inviter
        // has to log back in afterwards.
        String mobile = newMobile();
        UserInfo user = register(mobile, "secret1");
        for (int i = 0; i < 9; i++) {
            newUser();
            // Runs in the friend's session and names the inviter's id as master.
            call(r -> new BindMasterIdTask(context, false, r::accept), String.valueOf(user.getId()));
        }
        // Back in the inviter's session for the real-name, WeChat and sign-in tasks and for the
        // screens.
        logIn(mobile, "secret1");
        call(r -> new AutonymTask(context, false, r::accept), "张三");
        call(r -> new WeChatBindTask(context, false, r::accept), "wx-code-" + mobile);
        call(r -> new RegistTask(context, false, r::accept));

        MainActivity main = mainTab(R.id.item_navigation_me);
        main.findViewById(R.id.ll_me_wallet).performClick();
        EmBodyActivity wallet = next(main, EmBodyActivity.class);
        assertEquals("4100.0", text(wallet, R.id.embody_virtual_money));
        wallet.findViewById(R.id.btn_sure_embody).performClick();
        settle();

        assertEquals("提现申请已提交，2元将转入微信零钱", ShadowToast.getTextOfLatestToast());
        assertEquals("2100.0", text(wallet, R.id.embody_virtual_money));
        // The Me tab shows the new balance too, without being reopened.
        assertEquals("2100.0", text(main, R.id.tv_me_balance));
        // a second withdrawal on the same screen
        wallet.findViewById(R.id.btn_sure_embody).performClick();
        settle();
        // The second withdrawal takes another 2000: 2100 − 2000 = 100 coins, shown as 0.10, the
        // same rate as 500 coins ≈ 0.50 on the Me tab.
        assertEquals("100.0", text(wallet, R.id.embody_virtual_money));
        assertEquals("0.10", text(wallet, R.id.embody_money));
        assertEquals("100.0", text(main, R.id.tv_me_balance));
    }
}
