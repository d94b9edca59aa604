/*
 * Requests a list of videos for the current user. params needs four entries: a type, an optional
 * end value, an ad position and an optional show type. When an optional entry is null, that field
 * is left unset on the request.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqVideos;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 *获取视频列表
 */
public class VideosTask extends BaseTask {
	private Context context;
	private final Callback callback;

	public VideosTask(Context context, boolean showProgress, Callback callback) {
		super(context, showProgress);
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	protected String run(String... params) {
		if (showProgress)
			publishProgress(new String[]{"加载中,请稍候..."});
		ReqVideos reqVideos = new ReqVideos();
		reqVideos.setType(Integer.valueOf(params[0]));
		// A null params[1] leaves end unset; "500" would be sent as 500L.
		if (params[1]!=null){
			reqVideos.setEnd(Long.valueOf(params[1]));
		}
		// Unlike params[1] and params[3], this entry is required; null throws
		// NumberFormatException, and the result becomes "-1".
		reqVideos.setAdvPos(Integer.valueOf(params[2]));
		if (params[3]!=null){
			reqVideos.setShowType(Integer.valueOf(params[3]));
		}
		reqVideos.setUserId(UserSession.getInstance().getUserInfo(context).getId());
		String data = RequestEncryptor.encrypt(reqVideos,UserSession.getInstance().getCryptoKeys(context));
		String url = "https://api.example/app/1.1.4/1/video/videos/"+UserSession.getInstance().getToken(context);
		String re = HttpUtil.post(data,url, context);

		LogUtil.log("VideoTask", "返回数据解密："+decryptResponse(re));

		return decryptResponse(re);
	}

	@Override
	protected void onResult(String result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

	public interface Callback {
		public void onResult(String result);
	}
}
