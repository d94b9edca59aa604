/*
 * Checks a master id given as decimal text in params[0]. The id is parsed into a ReqPersonId,
 * encrypted with the session keys and posted with the token. Unlike most of these tasks, no user
 * id is sent.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqPersonId;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 验证 masterId
 */
public class VerifyMasterIdTask extends BaseTask {

	public Context context;
	public Callback callback;

	public VerifyMasterIdTask(Context context, boolean showProgress, Callback callback){
		super(context, showProgress);
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected String run(String... params) {
		if (showProgress)
			publishProgress(new String[]{"正在进行,请稍候..."});
		ReqPersonId reqPersonId = new ReqPersonId();
		// parseLong fails on empty or non-numeric text, so the task result becomes "-1".
		reqPersonId.setMasterId(Long.parseLong(params[0]));
		String data=RequestEncryptor.encrypt(reqPersonId, UserSession.getInstance().getCryptoKeys(context));
		String url="https://api.example/app/1.1.4/1//user/master/"+UserSession.getInstance().getToken(context);
		String re = HttpUtil.post(data,url, context);
		LogUtil.log("ABC:VerifyMasterIdTask", "ABC:返回数据解密："+decryptResponse(re));
		return decryptResponse(re);
	}

	@Override
	protected void onResult(String result) {
		if (callback != null){
			callback.onResult(result);
		}
	}

	public interface Callback{
		public void onResult(String result);
	}
}
