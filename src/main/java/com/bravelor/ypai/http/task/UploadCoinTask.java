/*
 * Uploads a request body prepared by the caller to the coin upload endpoint and passes the
 * decrypted reply to a listener. Unlike the other tasks, run builds and encrypts nothing itself;
 * it posts params[0] as given.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.util.LogUtil;

/**
 * 类描述：UploadCoinTask
 * 
 */
public class UploadCoinTask extends BaseTask {

    private final Listener listener;
    private Context context;
    // UploadCoin接口监听
    public interface Listener {
        /**
         * UploadCoin接口返回的数据
         * 
         * @param result
         */
        public void onResult(String result);
    }

    public UploadCoinTask(final Context context, final Boolean showProgress, final Listener listener) {
        super(context, showProgress);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String run(String... params) {
        if (showProgress) {
            publishProgress("加载中,请稍候...");
        }

        // params[0] 是已准备好的请求体，直接上传
        String result = HttpUtil
                .postWithTimeout(params[0],
                		"https://server.example/app/1.1.4/1/coin/upload/" + UserSession.getInstance().getToken(context), 
                		context, 3000, 3000);
        LogUtil.log("UpLoadCoinTask","返回数据解密："+decryptResponse(result));
        return decryptResponse(result);
    }

    @Override
    protected void onResult(String result) {
        // A null listener drops the result.
        if (listener != null) {
            listener.onResult(result);
        }
    }

}
