/*
 * Requests the session user's account data from the user userAccount endpoint and forwards the
 * decrypted reply to a listener. run ignores params and encrypts a ReqUserBalance holding only the
 * user id with the session keys. It posts it to a URL ending in the session token. OnceTask sends
 * the same body to a different endpoint.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqUserBalance;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 类描述：用户账户Task
 * 
 */
public class UserBalanceTask extends BaseTask {
    /** 接口监听器 */
    private final Listener listener;
    /** 上下文 */
    private Context context;

    /**
     * 用户账户接口监听
     */
    public interface Listener {

        /**
         * 用户账户接口返回结果
         * 
         * @param result
         *            返回结果
         */
        public void onResult(String result);
    }

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param showProgress
     *            是否显示进度条
     * @param listener
     *            接口监听
     */
    public UserBalanceTask(final Context context, final boolean showProgress, final Listener listener) {
        super(context, showProgress);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String run(String... params) {
        if (showProgress) {
            publishProgress("加载中,请稍候...");
        }
        ReqUserBalance req = new ReqUserBalance();
        // getUserInfo(context) must return user data here, since getId is called on it directly
        // with no null check.
        req.setUserId(UserSession.getInstance().getUserInfo(context).getId());
        String result = HttpUtil.post(RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context)), "https://server.example/app/1.1.4/1/user/userAccount/"
                + UserSession.getInstance().getToken(context), context);
        // Both tag and message carry a "DEV:" prefix. WithdrawTask logs under this same tag, so a
        // filter on it shows both.
        LogUtil.log("DEV:UserBalanceTask","DEV:返回数据解密："+decryptResponse(result));
        return decryptResponse(result);
    }

    @Override
    protected void onResult(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

}
