/*
 * Fetches the session user's coin lookTime record and hands the decrypted reply to a listener. run
 * ignores params, sends a ReqUid holding only the user id encrypted with the session keys, and
 * appends the session token to the URL.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqUid;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 类描述：接口名称-今日观看记录接口
 */
public class TodayViewRecTask extends BaseTask {

	private final Listener listener;
	private Context context;

	/**
	 * 今日观看记录接口
	 */
	public interface Listener {
		/**
		 * 
		 * @param result
		 *            接口返回的数据
		 */
		public void onResult(String result);
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param showProgress
	 *            是否需要显示进度条
	 * @param listener
	 *            设置监听
	 */
	public TodayViewRecTask(final Context context, final boolean showProgress,
			final Listener listener) {
		super(context, showProgress);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected String run(String... params) {
		if (showProgress) {
			publishProgress("加载中,请稍候...");
		}

		ReqUid req = new ReqUid();
		// This is the same body as TaskOverTask, and only the endpoint differs. Both call getId
		// directly on the session's user info.
		req.setUserId(UserSession.getInstance().getUserInfo(context).getId());
		String result = HttpUtil.post(
				RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context)),
				"https://server.example/app/1.1.4/1/coin/lookTime/" + UserSession.getInstance().getToken(context), context);
		LogUtil.log("TodayViewRecTask","返回数据解密："+decryptResponse(result));
		return decryptResponse(result);
	}

	@Override
	protected void onResult(String result) {
		// A null listener leaves the result unused.
		if (listener != null) {
			listener.onResult(result);
		}
	}

}
