/*
 * Queries the user registTask endpoint for the session user and hands the decrypted reply to a
 * listener. run sends a ReqUid that holds only the user id, encrypted with the session keys, to a
 * URL ending in the session token. params are not read.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqUid;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * Regist任务
 */
public class RegistTask extends BaseTask {
    
    /** 上下文 */
    private Context context;
    
    /** 监听器 */
    private Listener listener;
    
    /**
     * Regist结果监听器
     */
    public interface Listener {
        
        /**
         * 当Regist结束时
         * @param result Regist结果
         */
        public void onResult(String result);
    }
    
    /**
     * 构造函数
     * @param context 上下文
     * @param showProgress 是否显示进度
     * @param listener Regist结果监听器
     */
    public RegistTask(Context context, boolean showProgress, Listener listener) {
        super(context, showProgress);
        // The context is kept for the session lookups in run: user info, crypto keys and token.
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String run(String... params) {
        if (showProgress) {
            this.publishProgress("加载中,请稍候...");
        }
        
        ReqUid request = new ReqUid();
        // getId is called directly on the session's user info, so that info must be present before
        // this task runs.
        request.setUserId(UserSession.getInstance().getUserInfo(context).getId());
        String responseJson = HttpUtil.post(
                RequestEncryptor.encrypt(request, UserSession.getInstance().getCryptoKeys(context)), 
                ("https://server.example/app/1.1.4/1/user/registTask/"
                + UserSession.getInstance().getToken(context)), 
                context);
        // Logged under the "DEV:NewPersonGiftScheduleTask" tag, which is the tag to filter on for
        // this request.
        LogUtil.log("DEV:NewPersonGiftScheduleTask","DEV:返回数据解密："+decryptResponse(responseJson));
        return this.decryptResponse(responseJson);
    }
    
    /**
     * 将结果交给监听器
     * @param result 返回结果
     */
    @Override
    protected void onResult(String result) {
        if (this.listener != null) {
            listener.onResult(result);
        }
    }

}
