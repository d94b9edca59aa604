/*
 * Logs in with a mobile number and password, and passes the decrypted server reply to a listener.
 * Unlike most tasks here, run reads no user id and appends no session token; only the session
 * crypto keys are used to encrypt the request.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqLogin;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 类描述：登陆
 * 
 */
public class LoginTask extends BaseTask {

    private final Listener listener;
    private Context context;

    // 登陆接口监听
    public interface Listener {
        /**
         * 登陆接口返回的数据
         * 
         * @param result
         */
        public void onResult(String result);
    }

    public LoginTask(final Context context, final Boolean showProgress, final Listener listener) {
        super(context, showProgress);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String run(String... params) {
        if (showProgress) {
            publishProgress("登陆中...");
        }
        ReqLogin req = new ReqLogin();
        // params[0] is the mobile number and params[1] the password; both are sent as given,
        // without parsing.
        req.setMobileNum(params[0]);
        req.setPassword(params[1]);
        String result = HttpUtil.post(RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context)), "https://server.example/app/1.1.4/1/login/login", context);
        LogUtil.log("LoginTask","返回数据解密："+decryptResponse(result));
        return decryptResponse(result);
    }

    @Override
    protected void onResult(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
