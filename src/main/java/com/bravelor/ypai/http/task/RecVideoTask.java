/*
 * Fetches the hot-video list for a video and passes the decrypted reply to a listener. run takes
 * five numeric string params and maps them in order to video id, type, show type, advPos and hot
 * value. It then encrypts the ReqVideoDetailHot with the session keys and posts it to a URL ending
 * in the session token. Unlike most tasks here, it sends no user id.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqVideoDetailHot;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 类描述：接口名称-推荐视频列表
 */
public class RecVideoTask extends BaseTask {
    private final Listener listener;
    private Context context;
    public interface Listener {
        /**
         * 返回结果
         *
         * @param result
         */
        public void onResult(String result);
    }

    /**
     * 构造参数
     *
     * @param context
     * @param showProgress
     * @param listener
     */
    public RecVideoTask(final Context context, final boolean showProgress,
            final Listener listener) {
        super(context, showProgress);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String run(String... params) {
        if (showProgress) {
            publishProgress("加载中,请稍候...");
        }
        ReqVideoDetailHot req = new ReqVideoDetailHot();
        // All five entries are parsed with no null checks, for example {"88","1","0","3","1"}.
        // Fewer than five elements throws ArrayIndexOutOfBoundsException, and any non-numeric
        // entry throws NumberFormatException.
        req.setVideoId(Long.valueOf(params[0]));
        req.setType(Integer.valueOf(params[1]));
        req.setShowType(Integer.valueOf(params[2]));
        req.setAdvPos(Integer.valueOf(params[3]));
        req.setHot(Integer.valueOf(params[4]));
        String result = HttpUtil.post(
                RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context)),
                "https://server.example/app/1.1.4/1/video/hotVideos/" + UserSession.getInstance().getToken(context),
                context);
        LogUtil.log("RecVideoTask","返回数据解密："+decryptResponse(result));
        return decryptResponse(result);
    }

    @Override
    protected void onResult(String result) {
        // If no listener was given, the result is dropped.
        if (listener != null) {
            listener.onResult(result);
        }
    }

}
