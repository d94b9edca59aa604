/*
 * Requests version information with an empty data field and no token, and hands the decrypted
 * reply to the callback.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.util.LogUtil;

/**
 * 版本接口信息
 */
public class VersionTask extends BaseTask {

	private Context context;
	private final Callback callback;

	public VersionTask(Context context, Boolean showProgress, Callback callback) {
		// The showProgress argument is ignored because false is passed to super, so no loading
		// dialog is ever created.
		super(context, false);
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected String run(String... params) {
		String url = "https://api.example/app/1.1.4/1/version";
		String data="";
		String re = HttpUtil.post(data,url, context);
		LogUtil.log("ChannelTask", "返回数据解密："+decryptResponse(re));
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
