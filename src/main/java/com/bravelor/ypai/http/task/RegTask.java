/*
 * Registers an account from a mobile number, password, vcode and channel id, and returns the
 * decrypted reply to a listener. Like LoginTask, run uses no user id or session token. All four
 * params are copied into a ReqReg as strings, encrypted with the session keys, and posted to the
 * login reg endpoint.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqReg;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 注册Task
 */
public class RegTask extends BaseTask {

    /** 接口监听 */
    private final Listener listener;
    private Context context;

    /**
     * 注册接口监听
     */
    public interface Listener {

        /**
         * 注册接口返回结果
         * 
         * @param result
         *            返回结果
         */
        public void onResult(String result);
    }

    /**
     * @param context
     *            上下文
     * @param showProgress
     *            是否显示进度条
     * @param listener
     *            接口监听
     */
    public RegTask(final Context context, final Boolean showProgress, final Listener listener) {
        super(context, showProgress);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String run(String... params) {
        if (showProgress) {
            publishProgress("加载中,请稍候...");
        }
        ReqReg req = new ReqReg();
        // Expects at least four params in this order. None is parsed, so a null entry goes into
        // the request as is rather than throwing here.
        req.setMobileNum(params[0]);
        req.setPassword(params[1]);
        req.setVcode(params[2]);
        req.setChannelId(params[3]);
        String result = HttpUtil
                .post(RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context)),
                        "https://server.example/app/1.1.4/1/login/reg", context);
        // The entry is logged under the "ChannelTask" tag, so that tag, not the class name, is the
        // one to search for in logs.
        LogUtil.log("ChannelTask","返回数据解密："+decryptResponse(result));
        return decryptResponse(result);
    }

    @Override
    protected void onResult(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

}
