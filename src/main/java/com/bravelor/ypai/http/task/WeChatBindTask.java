/*
 * Binds an external account code to the current user. params[0] is the code, and the app id is a
 * fixed string in the request. The encrypted request is posted with the session token.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqWeChat;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 微信绑定
 */
public class WeChatBindTask extends BaseTask {
	private Context context;
	private final Callback callback;

	public WeChatBindTask(Context context, boolean showProgress, Callback callback) {
		super(context, showProgress);
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	protected String run(String... params) {
		if (showProgress)
			publishProgress(new String[]{"正在绑定,请稍候..."});
		ReqWeChat reqWeChat = new ReqWeChat();
		reqWeChat.setUserId(UserSession.getInstance().getUserInfo(context).getId());
		reqWeChat.setWeChatId("YOUR_WECHAT_APP_ID");
		reqWeChat.setWeChatCode(params[0]);
		String data = RequestEncryptor.encrypt(reqWeChat, UserSession.getInstance().getCryptoKeys(context));
		String url = "https://api.example/app/1.1.4/1/user/bindWx/"+UserSession.getInstance().getToken(context);
		String re = HttpUtil.post(data,url, context);
		LogUtil.log("ABC:WeChatTask", "ABC:返回数据解密："+decryptResponse(re));
		return decryptResponse(re);
	}
	
	@Override
	protected void onResult(String result) {
		// BaseTask.onResult has an empty body, so only the callback acts on the result.
		super.onResult(result);
		if (callback != null) {
			callback.onResult(result);
		}
	}

	public interface Callback {
		public void onResult(String result);
	}
}
