/*
 * Follows another user. params[0] is the followed user's id as decimal text, and the current
 * user's id comes from the session. The encrypted request is posted with the token in the URL
 * path.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqFollow;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 关注
 */
public class FollowTask extends BaseTask {
	private Context context;
	private final Callback callback;

	public FollowTask(Context context, Boolean showProgress, Callback callback) {
		super(context, showProgress);
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	protected String run(String... params) {
		if (showProgress)
			publishProgress(new String[]{"加载中,请稍候..."});
		ReqFollow reqFollow = new ReqFollow();
		reqFollow.setUserId(UserSession.getInstance().getUserInfo(context).getId());
		// For "42" the request carries 42L; text like "12a" throws and the result becomes "-1".
		reqFollow.setFollowUserId(Long.valueOf(params[0]));
		String data = RequestEncryptor.encrypt(reqFollow, UserSession.getInstance().getCryptoKeys(context));
		String url = "https://api.example/app/1.1.4/1/user/follow/"+UserSession.getInstance().getToken(context);
		String re = HttpUtil.post(data,url, context);
		LogUtil.log("FollowTask", "返回数据解密："+decryptResponse(re));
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
