package com.bravelor.ypai.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.bravelor.ypai.crypto.AesCrypto;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.AutonymTask;
import com.bravelor.ypai.http.task.UploadCoinTask;
import com.bravelor.ypai.http.task.UserBalanceTask;
import com.bravelor.ypai.http.task.UserWaterBillTask;
import com.bravelor.ypai.http.task.WeChatBindTask;
import com.bravelor.ypai.http.task.WithdrawTask;
import com.bravelor.ypai.proto.req.ReqUploadCoin;
import com.bravelor.ypai.proto.resp.Resp;
import com.bravelor.ypai.proto.resp.RespBills;
import com.bravelor.ypai.proto.resp.RespLogin;
import com.bravelor.ypai.proto.resp.RespUserInfo;
import com.bravelor.ypai.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CoinTasksTest extends TaskTestBase {

    private double balance() throws Exception {
        RespUserInfo resp = JSON.parseObject(call(r -> new UserBalanceTask(context, false, r::accept)), RespUserInfo.class);
        assertEquals(resp.getMessage(), 1, resp.getCode());
        return resp.getData().getUserAccount().getBalance();
    }

    private int code(String result) {
        return JSON.parseObject(result, Resp.class).getCode();
    }

    @Test
    public void uploadedCoinsShowInBalanceAndBill() throws Exception {
        String mobile = newMobile();
        register(mobile, "pass123");
        RespLogin login = logIn(mobile, "pass123");
        // MainActivity.uploadIncome for 30 s of video 101, at BaseActivity's coinRate (stored float / 10)
        double coinRate = login.getData().getConfig().floatValue() / 10;
        ReqUploadCoin req = new ReqUploadCoin();
        req.setId(101L);
        req.setCoin(coinRate * 30000 / 100.0);
        req.setLookTime(30000L);
        req.setUserId(UserSession.getInstance().getUserInfo(context).getId());
        req.setType(2);
        req.setEndTime(System.currentTimeMillis());
        String[] keys = UserSession.getInstance().getCryptoKeys(context);
        String body = AesCrypto.encrypt(JSON.toJSONString(Collections.singletonList(req)), keys[0], keys[1]);
        assertEquals(1, code(call(r -> new UploadCoinTask(context, false, r::accept), body)));

        assertEquals(req.getCoin(), balance(), 0.001);
        RespBills bills = JSON.parseObject(call(r -> new UserWaterBillTask(context, false, r::accept),
                DateUtil.format(new Date(), "yyyy-MM-dd"), "1"), RespBills.class);
        assertEquals(bills.getMessage(), 1, bills.getCode());
        assertEquals(req.getCoin(), bills.getData().getMoney(), 0.001);
        assertEquals(req.getCoin(), bills.getData().getList().get(0).getMoney(), 0.001);
    }

    @Test
    public void withdrawalPastTheBalanceIsRefused() throws Exception {
        newUser();
        // EmBodyActivity: -12 asks for WeChat first, then -11 for the real name
        assertEquals(-12, code(call(r -> new WithdrawTask(context, false, r::accept), "1")));
        assertEquals(1, code(call(r -> new WeChatBindTask(context, false, r::accept), "wx-auth-code")));
        assertEquals(-11, code(call(r -> new WithdrawTask(context, false, r::accept), "1")));
        assertEquals(1, code(call(r -> new AutonymTask(context, false, r::accept), "张三")));

        double before = balance();
        assertTrue(before < 2000);  // amountId 1 is 2 yuan, 2000 coins
        int refused = code(call(r -> new WithdrawTask(context, false, r::accept), "1"));
        assertTrue("refused for the balance, got " + refused, refused != 1 && refused != -11 && refused != -12);
        assertEquals(before, balance(), 0);
    }
}
