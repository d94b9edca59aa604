/*
 * Binds a real name to the current user. params[0] is the name and the user id comes from the
 * session. The request object is encrypted with the session keys before it is posted, and the
 * decrypted reply, or null, goes to the callback.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqAutonym;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 实名绑定
 */
public class AutonymTask extends BaseTask {
	private Context context;
	private final Callback callback;

	public AutonymTask(Context context, boolean showProgress, Callback callback) {
		super(context, showProgress);
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	protected String run(String... params) {
		if (showProgress)
			publishProgress(new String[]{"正在绑定,请稍候..."});
		ReqAutonym reqAutonym = new ReqAutonym();
		// If getUserInfo returns null this line throws, and safeRun makes the task result "-1".
		reqAutonym.setUserId(UserSession.getInstance().getUserInfo(context).getId());
		reqAutonym.setName(params[0]);
		String data = RequestEncryptor.encrypt(reqAutonym, UserSession.getInstance().getCryptoKeys(context));
		String url = "https://api.example/app/1.1.4/1/user/authRealName/"+ UserSession.getInstance().getToken(context);
		String re = HttpUtil.post(data,url, context);
		LogUtil.log("ABC:UserBalanceTask", "ABC:返回数据解密："+decryptResponse(re));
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
