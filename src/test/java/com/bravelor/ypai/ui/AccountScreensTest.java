package com.bravelor.ypai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bravelor.ypai.Device;
import com.bravelor.ypai.R;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.stubserver.ApiServer;
import com.bravelor.ypai.ui.activity.ForgetPwdActivity;
import com.bravelor.ypai.ui.activity.LaunchActivity;
import com.bravelor.ypai.ui.activity.LoginActivity;
import com.bravelor.ypai.ui.activity.MainActivity;
import com.bravelor.ypai.ui.activity.RegActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** Sign-up with the SMS code, sign-in and the forgotten password, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void server() throws Exception {
        ApiServer.start(80);
        UserSession.getInstance().clearSession();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    /** sign-up with the code, then sign-in on a screen whose content begins below the action bar */
    @Test
    public void signUpWithTheCodeThenSignIn() throws Exception {
        RegActivity reg = signUp("13900000001", "secret1");
        assertTrue(reg.isFinishing());
        assertEquals("13900000001", UserSession.getInstance().getUserInfo(reg).getMobileNum());
        String token = UserSession.getInstance().getToken(reg);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(android.R.id.content).getTop() >= login.getSupportActionBar().getHeight());
        type(login, R.id.login_phone_edit, "13900000001");
        type(login, R.id.login_pwd_edit, "wrong");
        click(login, R.id.login_btn);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pwd_edit, "secret1");
        click(login, R.id.login_btn);
        assertTrue(login.isFinishing());
        assertTrue(UserSession.getInstance().isLoggedIn(login));
        assertNotEquals(token, UserSession.getInstance().getToken(login));
    }

    /**
     * forgotten password: a code to the number, a new password, then back to sign-in; the next start
     * fails to sign in with the saved old one, and signing in lands on the main screen
     */
    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        signUp("13900000002", "secret1");
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.password_phone_edit, "13900000002");
        click(forget, R.id.tbn_count_down);
        type(forget, R.id.password_code_edit, ApiServer.lastSmsCode("13900000002"));
        type(forget, R.id.password_pwd_edit, "secret2");
        click(forget, R.id.password_button);

        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(forget.isFinishing());
        Device.realPhone();
        LoginActivity login = (LoginActivity) Device.run(LaunchActivity.class, 60_000);
        type(login, R.id.login_phone_edit, "13900000002");
        type(login, R.id.login_pwd_edit, "secret2");
        click(login, R.id.login_btn);
        assertTrue(login.isFinishing());
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(1, ApiServer.api().handle("user/userAccount", UserSession.getInstance().getToken(main), null, null).getIntValue("code"));
    }

    /** Signs up on RegActivity: the code button sends the SMS code, which the user types in. */
    static RegActivity signUp(String mobile, String password) throws Exception {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        type(reg, R.id.register_phone_edit, mobile);
        click(reg, R.id.tbn_count_down);
        assertEquals("发送成功，请留意手机短信", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) reg.findViewById(R.id.tbn_count_down)).getText().toString().endsWith("重新获取"));
        type(reg, R.id.register_code_edit, ApiServer.lastSmsCode(mobile));
        type(reg, R.id.register_pwd_edit, password);
        click(reg, R.id.register_button);
        return reg;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and lets the app's requests and their answers run. */
    static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Lets the app's AsyncTasks and the main looper (its clock going on) run until both are quiet. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 20_000;
        // quiet three times running: a task just handed to a starting worker is not counted yet
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = pool.getTaskCount() > pool.getCompletedTaskCount() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
