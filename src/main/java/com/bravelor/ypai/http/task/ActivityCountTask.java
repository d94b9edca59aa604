/*
 * Background task that asks the server to update a share count for the id in params[0]. The
 * session token goes in the URL path and the data field is empty. The decrypted reply reaches the
 * callback on the UI thread.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.util.LogUtil;

/**
 * 更新用户分享次数
 */
public class ActivityCountTask extends BaseTask {

	private Context context;
	private final Callback callback;

	public ActivityCountTask(Context context, Boolean showProgress, Callback callback) {
		super(context, showProgress);
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected String run(String... params) {
		if (showProgress)
			publishProgress(new String[]{"加载中,请稍候..."});


		String data="";
		// params[0] goes straight into the path; a missing element throws, and safeRun turns that
		// into "-1".
		String url = "https://api.example/app/activity/1.0.0/1/updateUserShareCount/"+params[0]+"/"+UserSession.getInstance().getToken(context);
		// post gives null on an exception and "" on a non-200 status; either one is passed to
		// decryptResponse.
		String re =HttpUtil.post(data,url, context);

		LogUtil.log("ActivityCountTask",
				"返回原数据：" + re + " 解密数据" + decryptResponse(re));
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
