/*
 * Records a share of a video by the session user and forwards the decrypted reply to a listener.
 * run builds a ReqShare from the user id, a long video id and an int type, encrypts it with the
 * session keys, and posts it to the share endpoint with the session token appended.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqShare;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 类描述：分享Task
 */
public class ShareTask extends BaseTask {
	/** 接口监听 */
	private final Listener listener;
	/** 上下文 */
	private Context context;

	/**
	 * 分享接口监听
	 */
	public interface Listener {
		/**
		 * 分享接口返回结果
		 * 
		 * @param result
		 *            返回结果
		 */
		public void onResult(String result);
	}

	/**
	 * @param context
	 *            上下文
	 * @param showProgress
	 *            是否显示进度
	 * @param listener
	 *            接口监听
	 */
	public ShareTask(final Context context, final Boolean showProgress, final Listener listener) {
		super(context, showProgress);
		this.listener = listener;
		this.context = context;
	}

	@Override
	protected String run(String... params) {
		if (showProgress) {
			publishProgress("加载中,请稍候...");
		}
		ReqShare req = new ReqShare();
		req.setUserId(UserSession.getInstance().getUserInfo(context).getId());
		// Uses the same argument layout as LikeTask: params[0] is the video id and params[1] the
		// type, for example {"1024","2"}; non-numeric text throws NumberFormatException.
		req.setVideoId(Long.valueOf(params[0]));
		req.setType(Integer.valueOf(params[1]));
		String result = HttpUtil.post(RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context)), "https://server.example/app/1.1.4/1/share/share/"
				+ UserSession.getInstance().getToken(context), context);
		LogUtil.log("ShareTask","返回数据解密："+decryptResponse(result));
		return decryptResponse(result);
	}

	@Override
	protected void onResult(String result) {
		// Without a listener, the result is dropped.
		if (listener != null) {
			listener.onResult(result);
		}
	}

}
