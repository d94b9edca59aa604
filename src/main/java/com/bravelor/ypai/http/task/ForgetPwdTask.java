/*
 * Resets a password after code verification. params holds the mobile number, the new password and
 * the verification code in that order, sent with type 3. The URL carries no token, so no login is
 * needed, but the session keys are still used for encryption.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqForgetPwdReg;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;
import com.bravelor.ypai.data.UserSession;

/**
 * 忘记密码 - 验证
 */
public class ForgetPwdTask extends BaseTask {
	private Context context;
	private final Callback callback;

	public ForgetPwdTask(Context context, Boolean showProgress, Callback callback) {
		super(context, showProgress);
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	protected String run(String... params) {
		if (showProgress)
			publishProgress(new String[]{"加载中,请稍候..."});
		ReqForgetPwdReg reqForgetPwdReg = new ReqForgetPwdReg();
		// All three params must be present; fewer elements throw, and the task result becomes
		// "-1".
		reqForgetPwdReg.setMobileNum(params[0]);//手机号
		reqForgetPwdReg.setPassword(params[1]);//密码
		reqForgetPwdReg.setVcode(params[2]);//验证码
		reqForgetPwdReg.setType(3);
		String data=RequestEncryptor.encrypt(reqForgetPwdReg, UserSession.getInstance().getCryptoKeys(context));
		String url = "https://api.example/app/1.1.4/1/login/forgetPwd";
		String re = HttpUtil.post(data,url, context);
		LogUtil.log("ForgetPwdTask", "返回数据解密："+decryptResponse(re));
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
