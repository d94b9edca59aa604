/*
 * Reports a fixed task id as done for the session user and hands the decrypted reply to a
 * listener. run builds a ReqNewPersonGift from the user id and the class constant taskId, encrypts
 * it with the session keys, and posts it to the user taskOver endpoint with the session token
 * appended.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqNewPersonGift;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 领取新手礼包Task
 */
public class NewPersonGiftTask extends BaseTask {
    
    /** 领取新手礼包任务ID */
    public static final Integer taskId = 31;
    
    /** 领取新手礼包结果监听器 */
    private final Listener listener;
    
    /** 上下文 */
    private Context context;
    /**
     * 
     * @param context 上下文
     * @param showProgress
     * 是否需要显示进度条
     * @param listener
     * 设置监听
     */
    public NewPersonGiftTask(final Context context, final boolean showProgress, final Listener listener) {
        super(context, showProgress);
        this.listener = listener;
        this.context = context;
    }
    /**
     * 领取新手礼包监听器
     */
    public interface Listener {
        /**
         * 
         * @param result
         * 领取新手礼包结果
         */
        public void onResult(String result);
    }

    @Override
    protected String run(String... params) {
        if (showProgress) {
            publishProgress("加载中,请稍候...");
        }

        ReqNewPersonGift req = new ReqNewPersonGift();
        req.setUserId(UserSession.getInstance().getUserInfo(context).getId());
        // Every request carries the public constant taskId, 31, so callers pass no arguments and
        // params is never read.
        req.setTaskId(taskId);
        String result = HttpUtil.post(RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context)),
                "https://server.example/app/1.1.4/1/user/taskOver/" + UserSession.getInstance().getToken(context), context);

        // Both the log tag and the message carry a "DEV:" prefix; filter logs on that tag for this
        // request.
        LogUtil.log("DEV:NewPersonGiftTask","DEV:返回数据解密："+decryptResponse(result));
        return decryptResponse(result);
    }
    
    @Override
    protected void onResult(String result) {
        // A null listener silently drops the result.
        if(null!=listener)
            listener.onResult(result);
    }

}
