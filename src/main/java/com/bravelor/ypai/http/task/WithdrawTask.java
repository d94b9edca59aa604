/*
 * Submits a withdrawal for an amount id on behalf of the session user and passes the decrypted
 * reply to a listener. run parses params[0] into an int amount id, encrypts the ReqWithDrawal with
 * the session keys, and posts it to the withdraw endpoint with the session token appended.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqWithDrawal;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 类描述：提现申请
 */
public class WithdrawTask extends BaseTask {
    private final Listener listener;
    private Context context;

    /**
     * This callback is invoked from onResult with the same string the base onResult receives.
     */
    public interface Listener {
        public void onResult(String result);
    }

    /**
     * @param context 上下文
     * @param showProgress 是否显示进度条
     * @param listener 接口监听
     */
    public WithdrawTask(final Context context, final boolean showProgress, final Listener listener) {
        super(context, showProgress);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String run(String... params) {
        if (showProgress) {
            publishProgress("正在提起申请,请稍候...");
        }
        ReqWithDrawal req = new ReqWithDrawal();
        req.setUserId(UserSession.getInstance().getUserInfo(context).getId());
        // parseInt yields a primitive int: "5" gives 5, while a null or non-numeric params[0]
        // throws NumberFormatException before any post.
        req.setAmountId(Integer.parseInt(params[0]));
        String result = HttpUtil.post(RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context)), "https://server.example/app/1.1.4/1/withdrawal/withdraw/" + UserSession.getInstance().getToken(context), context);
        LogUtil.log("DEV:UserBalanceTask", "DEV:返回数据解密："+decryptResponse(result));
        return decryptResponse(result);
    }
    
    @Override
    protected void onResult(String result) {
        // Unlike the other tasks, onResult runs the base-class handling first and only then
        // notifies the listener.
        super.onResult(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
