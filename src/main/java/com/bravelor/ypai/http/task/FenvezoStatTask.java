/*
 * Reports an ad-position event: params[0] is the position string and params[1] a numeric type. The
 * user id is added only when the session has user info, so a report can go out without a logged-in
 * user. It uses 3000 ms connect and read timeouts instead of the 20000 ms used by post.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqADroidStat;
import com.bravelor.ypai.proto.resp.vo.UserInfo;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * ADroi广告位上报
 */
public class FenvezoStatTask extends BaseTask {

    private Context context;
    private final AdPositionReportCallback callback;

    public FenvezoStatTask(Context context, Boolean showProgress, AdPositionReportCallback callback) {
        super(context, showProgress);
        this.callback = callback;
        this.context = context;

    }

    @Override
    protected String run(String... params) {
        if (showProgress)
            publishProgress(new String[]{"加载中,请稍候..."});
        ReqADroidStat reqADroidStat=new ReqADroidStat();
        String position=params[0];//广告位
        // Integer.valueOf throws on non-numeric text such as "x", and safeRun turns that into
        // "-1".
        int type=Integer.valueOf(params[1]);
        reqADroidStat.setPos(position);
        reqADroidStat.setType(type);
        UserInfo userInfo=UserSession.getInstance().getUserInfo(context);
        if (userInfo!=null){
            reqADroidStat.setUserId(userInfo.getId());
        }

        String data=RequestEncryptor.encrypt(reqADroidStat, UserSession.getInstance().getCryptoKeys(context));
        String url="https://api.example/app/1.1.4/1/adv/fenvezo/"+UserSession.getInstance().getToken(context);
        // A server that doesn't answer within 3000 ms makes postWithTimeout return null, which is
        // then passed to decryptResponse.
        String re = HttpUtil.postWithTimeout(data,url, context,3000,3000);
        LogUtil.log("FenveZoStatTask", "返回数据解密：" + decryptResponse(re));
        return decryptResponse(re);
    }

    @Override
    protected void onResult(String result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public interface AdPositionReportCallback {
        public void onResult(String result);
    }
}
