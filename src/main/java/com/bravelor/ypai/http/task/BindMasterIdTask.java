/*
 * Binds the logged-in user to the master id passed as the first parameter. run builds a
 * ReqPersonId from the session user id and that id, encrypts it with the session keys, and posts
 * it with the session token in the URL path. It then returns the decrypted reply, and onResult
 * passes that string on to the optional callback.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqPersonId;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 绑定师傅id
 */
public class BindMasterIdTask extends  BaseTask{

	private final BindMasterIdCallback listener;
	private Context context;
	
	public BindMasterIdTask(Context context, boolean showProgress, BindMasterIdCallback listener) {
		super(context, showProgress);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected String run(String... params) {
		// The progress message is published only when the task was built with showProgress set.
		if(showProgress){
			publishProgress(new String[]{"正在绑定,请稍候..."});
		}
		ReqPersonId req = new ReqPersonId();
		
		req.setUserId(UserSession.getInstance().getUserInfo(context).getId());
		
		// params[0] must be a decimal long such as "42"; any other text makes parseLong throw
		// NumberFormatException.
		req.setMasterId(Long.parseLong(params[0]));

		String body = RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context));
		String resultJson = HttpUtil.post(body,  "https://app-server.example/app/1.1.4/1/user/bindMaster/"+UserSession.getInstance().getToken(context),context);
		LogUtil.debug("DEV:UserPersonIdTask", "DEV:返回数据解密：" + decryptResponse(resultJson));
		return decryptResponse(resultJson);
	}
	
	@Override
	protected void onResult(String result) {
		// A null listener is allowed, and the result is then dropped.
		if(listener!=null){
			listener.onResult(result);
		}
	}

	public interface BindMasterIdCallback {
		void onResult(String result);
	}

}
