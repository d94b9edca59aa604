package com.bravelor.ypai.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.BindMasterIdTask;
import com.bravelor.ypai.http.task.FriendsTask;
import com.bravelor.ypai.http.task.VersionTask;
import com.bravelor.ypai.proto.resp.Resp;
import com.bravelor.ypai.proto.resp.RespFriends;
import com.bravelor.ypai.proto.resp.RespLogin;
import com.bravelor.ypai.proto.resp.RespVersion;
import com.bravelor.ypai.proto.resp.vo.FriendsIncomeInfo;
import com.bravelor.ypai.proto.resp.vo.UserInfo;
import com.bravelor.ypai.stubserver.ApiServer;
import com.bravelor.ypai.util.UpdateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest extends TaskTestBase {

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        String mobile = newMobile();
        UserInfo registered = register(mobile, "pass123");
        RespLogin login = logIn(mobile, "pass123");
        assertEquals(login.getMessage(), 1, login.getCode());
        assertEquals(registered.getId(), login.getData().getUser().getId());
        assertEquals(registered.getId(), UserSession.getInstance().getUserInfo(context).getId());
        assertTrue(UserSession.getInstance().isLoggedIn(context));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String mobile = newMobile();
        register(mobile, "pass123");
        RespLogin login = logIn(mobile, "pass321");
        assertNotEquals(1, login.getCode());
        assertNull(login.getData());
    }

    @Test
    public void invitedUserShowsInInvitersFriendList() throws Exception {
        String inviterMobile = newMobile();
        UserInfo inviter = register(inviterMobile, "pass123");
        UserInfo friend = newUser();
        Resp bind = JSON.parseObject(call(r -> new BindMasterIdTask(context, false, r::accept),
                String.valueOf(inviter.getId())), Resp.class);
        assertEquals(bind.getMessage(), 1, bind.getCode());

        logIn(inviterMobile, "pass123");
        RespFriends friends = JSON.parseObject(call(r -> new FriendsTask(context, false, r::accept), "1"), RespFriends.class);
        assertEquals(friends.getMessage(), 1, friends.getCode());
        assertEquals(1, friends.getData().getFriendsNum().intValue());
        FriendsIncomeInfo row = friends.getData().getTaskIncomeBeanList().get(0);
        assertEquals(friend.getNickname(), row.getWechatName());
        assertTrue(row.getMasterTime() != null);
    }

    @Test
    public void newerVersionIsReported() throws Exception {
        ApiServer.setVersion("1.2.0");
        RespVersion resp = JSON.parseObject(call(r -> new VersionTask(context, false, r::accept)), RespVersion.class);
        assertEquals(resp.getMessage(), 1, resp.getCode());
        assertEquals("1.2.0", resp.getData().getVer());
        assertTrue(UpdateUtils.isNewerVersion(resp.getData().getVer()));
    }
}
