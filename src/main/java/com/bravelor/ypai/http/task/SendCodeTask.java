/*
 * Posts a mobile number and a type to the login sendCode endpoint and returns the decrypted reply
 * to a listener. run needs no session user or token: it builds a ReqSendCode from params[0] as the
 * number and params[1] parsed as an int type, then encrypts it with the session keys.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqSendCode;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 类描述：SendCode
 * 
 */
public class SendCodeTask extends BaseTask {

    private final Listener listener;
    private Context context;

    // SendCode接口监听
    public interface Listener {
        /**
         * SendCode接口返回的数据
         * 
         * @param result
         */
        public void onResult(String result);
    }

    public SendCodeTask(final Context context, final Boolean showProgress, final Listener listener) {
        super(context, showProgress);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String run(String... params) {
        if (showProgress) {
            publishProgress("加载中,请稍候...");
        }
        ReqSendCode req = new ReqSendCode();
        req.setMobileNum(params[0]);
        // params[1] must be numeric: "1" becomes 1, while null or other text throws
        // NumberFormatException before the post.
        req.setType(Integer.valueOf(params[1]));
        String result = HttpUtil.post(RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context)), "https://server.example/app/1.1.4/1/login/sendCode", context);
        LogUtil.log("SendCodeTask","返回数据解密："+decryptResponse(result));
        return decryptResponse(result);
    }

    @Override
    protected void onResult(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

}
