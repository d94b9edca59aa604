/*
 * Walks a new user through the account screen opened from the me tab. The steps are setting a real
 * name through its dialog, verifying and binding an inviter by user ID, and binding WeChat. Two
 * users sign up, and the first one's ID serves as the inviter. For WeChat the test stands in for
 * the phone and for WeChat itself. installWeChat puts a package signed with the certificate the
 * SDK expects into the package manager. weChatAnswers sends the sign-in answer through the SDK
 * from a context posing as WeChat, and returns the intent that starts WXEntryActivity. Each test
 * runs against ApiServer on port 80 with the session cleared first.
 */
package com.bravelor.ypai.ui;

import static com.bravelor.ypai.ui.AccountScreensTest.click;
import static com.bravelor.ypai.ui.AccountScreensTest.settle;
import static com.bravelor.ypai.ui.AccountScreensTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.bravelor.ypai.R;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.stubserver.ApiServer;
import com.bravelor.ypai.ui.activity.MainActivity;
import com.bravelor.ypai.ui.activity.UserMessageActivity;
import com.bravelor.ypai.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The account screen, opened from the me tab: real name, the inviter, and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class UserMessageActivityTest {

    @Before
    public void server() throws Exception {
        ApiServer.start(80);
        UserSession.getInstance().clearSession();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    /** real name, inviter verified and bound, WeChat bound through WXEntryActivity */
    @Test
    public void realNameInviterAndWeChat() throws Exception {
        signUp("13900000011", "secret1");
        // Read before the second sign-up, while the first user is the one in the session.
        long inviterId = UserSession.getInstance().getUserInfo(RuntimeEnvironment.getApplication()).getId();
        signUp("13900000012", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.item_navigation_me);
        click(main, R.id.ll_me_account);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserMessageActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the started intent, so the screen is built from that intent.
        Activity account = Robolectric.buildActivity(UserMessageActivity.class, opened).setup().get();
        // The phone 13900000012 shows with its middle four digits starred: 139****0012.
        assertEquals("139****0012", text(account, R.id.binding_phone));
        assertEquals("未实名", text(account, R.id.personid_autonym));

        click(account, R.id.layout_personid_autonym);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_autonym)).setText("张三");
        dialog.findViewById(R.id.btn_autonym).performClick();
        settle();
        assertEquals("张三", text(account, R.id.personid_autonym));

        click(account, R.id.personID);
        dialog = ShadowDialog.getLatestDialog();
        EditText idInput = dialog.findViewById(R.id.editText);
        idInput.setText(String.valueOf(inviterId));
        dialog.findViewById(R.id.btn_verify).performClick();
        settle();
        // The inviter shows under a name ending with the last four digits of its phone,
        // 13900000011.
        assertEquals("用户0011", ((TextView) dialog.findViewById(R.id.tx_verify)).getText().toString());
        // a digit typed after the check: the new ID is not checked, so it can't be confirmed
        idInput.append("5");
        assertFalse(dialog.findViewById(R.id.btn_personid).isEnabled());
        // The confirm button is enabled only after the verified ID is typed back and checked
        // again.
        idInput.setText(String.valueOf(inviterId));
        dialog.findViewById(R.id.btn_verify).performClick();
        settle();
        assertTrue(dialog.findViewById(R.id.btn_personid).isEnabled());
        dialog.findViewById(R.id.btn_personid).performClick();
        settle();
        assertEquals(String.valueOf(inviterId), text(account, R.id.invite_personID));

        installWeChat();
        click(account, R.id.binding_wechat_layout);
        // The request to WeChat is recorded on the application, not on the account screen.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME, toWeChat.getComponent().getPackageName());
        // Starting WXEntryActivity with WeChat's answer completes the binding, which the account
        // screen and the me tab then show.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers("wx-code-1")).setup();
        settle();
        assertEquals("已绑定", text(account, R.id.binding_weixin));
        assertEquals(text(main, R.id.tv_me_nickname), UserSession.getInstance().getUserInfo(account).getNickname());
        // The WeChat nickname starts with 微信用户, which is its first four characters.
        assertEquals("微信用户", text(main, R.id.tv_me_nickname).substring(0, 4));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The phone has WeChat, signed with WeChat's certificate (as the SDK checks it). */
    private static void installWeChat() throws Exception {
        // The SDK's private WX_APP_SIGNATURE field, read by reflection, supplies the certificate
        // the fake package carries.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's part: the user agrees, and WeChat sends the sign-in code to the app's WXEntryActivity. */
    private static Intent weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "wechat_login";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The SDK's token key marks the bundle as a WeChat message.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // A wrapper whose package name is WeChat's makes the SDK send the answer as if it came
        // from WeChat. The start goes through the application, where the return statement reads
        // it.
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        }, args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
