/*
 * Base for tests that drive the app's HTTP tasks directly against the stub server, which one test
 * class shares from @BeforeClass to @AfterClass. Each test starts with the application context and
 * a cleared user session. call runs a task on its background thread, waits for it, then drains the
 * main looper so onPostExecute hands its result string to the listener. register and logIn chain
 * those calls as the sign-up and sign-in screens do, and store the user JSON and token in
 * preferences, leaving the new user logged in.
 */
package com.bravelor.ypai.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.BaseTask;
import com.bravelor.ypai.http.task.LoginTask;
import com.bravelor.ypai.http.task.RegTask;
import com.bravelor.ypai.http.task.SendCodeTask;
import com.bravelor.ypai.proto.resp.RespLogin;
import com.bravelor.ypai.proto.resp.RespUserInfo;
import com.bravelor.ypai.proto.resp.vo.UserInfo;
import com.bravelor.ypai.stubserver.ApiServer;
import com.bravelor.ypai.util.PreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

/** Runs the app's tasks, as its screens do, against the replacement API server (https on port 443). */
public abstract class TaskTestBase {
    /**
     * Static, so numbers stay unique across every test and class in the JVM while one server keeps
     * the accounts it has registered.
     */
    private static final AtomicInteger NEXT_MOBILE = new AtomicInteger();
    protected Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void newSession() {
        context = RuntimeEnvironment.getApplication();
        // Clears the cached session so nothing logged in by an earlier test carries over.
        UserSession.getInstance().clearSession();
    }

    /** Executes the task made with the given listener and returns what onPostExecute delivered. */
    protected static String call(Function<Consumer<String>, BaseTask> make, String... params) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // get waits for the background work up to 20 seconds and throws TimeoutException past
        // that; it does not run onPostExecute.
        make.apply(result::set).execute(params).get(20, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper, so without this idle the listener would not
        // yet have run and result would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the task never called its listener.
        return result.get();
    }

    protected static String newMobile() {
        // "139" followed by the counter padded to eight digits: the first call gives 13900000001.
        return String.format("139%08d", NEXT_MOBILE.incrementAndGet());
    }

    /** Sign-up as RegActivity does it, with the code that the SMS gateway got; the new user is logged in. */
    protected UserInfo register(String mobile, String password) throws Exception {
        RespUserInfo sent = JSON.parseObject(call(r -> new SendCodeTask(context, false, r::accept), mobile, "1"), RespUserInfo.class);
        // Code 1 counts as success; the server's message becomes the failure text of the
        // assertion.
        assertEquals(sent.getMessage(), 1, sent.getCode());
        // The code is the one the stub server recorded for this number, as the user would read it
        // from the SMS.
        String code = ApiServer.lastSmsCode(mobile);
        RespUserInfo reg = JSON.parseObject(call(r -> new RegTask(context, false, r::accept), mobile, password, code, "999"), RespUserInfo.class);
        assertEquals(reg.getMessage(), 1, reg.getCode());
        // Stored under the same keys logIn uses, then the session is cleared, as newSession does,
        // so nothing cached before sign-up is reused.
        PreferenceUtils.putPreference(context, "com.ypai.video.USER", JSON.toJSONString(reg.getData()));
        PreferenceUtils.putPreference(context, "com.ypai.video.TOKEN", reg.getData().getAccessToken());
        UserSession.getInstance().clearSession();
        return reg.getData();
    }

    /** Sign-in as LoginActivity does it; on success the user's JSON and token are stored. */
    protected RespLogin logIn(String mobile, String password) throws Exception {
        RespLogin resp = JSON.parseObject(call(r -> new LoginTask(context, false, r::accept), mobile, password), RespLogin.class);
        // Only a code of 1 stores anything; a failed sign-in leaves the earlier user and token in
        // place.
        if (resp.getCode() == 1) {
            PreferenceUtils.putPreference(context, "com.ypai.video.USER", JSON.toJSONString(resp.getData().getUser()));
            PreferenceUtils.putPreference(context, "com.ypai.video.TOKEN", resp.getData().getUser().getAccessToken());
            UserSession.getInstance().clearSession();
        }
        return resp;
    }

    /** A newly registered user, logged in. */
    protected UserInfo newUser() throws Exception {
        // Every user made here has the password secret1, so tests can sign back in with it.
        return register(newMobile(), "secret1");
    }
}
