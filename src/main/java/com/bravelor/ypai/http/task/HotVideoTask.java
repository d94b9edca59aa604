/*
 * Fetches recommended videos, optionally filtered by author id and an end value, and hands the
 * decrypted reply to a listener. run fills a ReqHotVideos from up to three string params plus the
 * session user id, encrypts it with the session keys, and posts it to a URL ending in the session
 * token.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqHotVideos;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 类描述：热门视频Task
 */
public class HotVideoTask extends BaseTask {

	private final Listener listener;

	private Context context;

	/**
	 * 
	 * @param context 上下文
	 * @param showProgress
	 * 是否需要显示进度条
	 * @param listener
	 * 设置监听
	 */
	public HotVideoTask(final Context context, final boolean showProgress, final Listener listener) {
		super(context, showProgress);
		this.listener = listener;
		this.context = context;
	}

	/**
	 * 热门视频接口监听
	 */
	public interface Listener {
		/**
		 * 
		 * @param result
		 * 数据返回
		 */
		public void onResult(String result);
	}

	@Override
	protected String run(String... params) {
		if (showProgress) {
			publishProgress("加载中,请稍候...");
		}
		ReqHotVideos req = new ReqHotVideos();
		// params[0] and params[1] may be null, in which case the author id or end value is left
		// unset; callers must still pass at least three elements.
		if(null!=params[0])
			req.setAuthorId(Long.valueOf(params[0]));
		if(null!=params[1])
		    req.setEnd(Long.valueOf(params[1]));
		// Unlike the first two entries, params[2] is always parsed, so a null or non-numeric value
		// here throws NumberFormatException.
		req.setAdvPos(Integer.valueOf(params[2]));
		req.setUserId(UserSession.getInstance().getUserInfo(context).getId());
		String result = HttpUtil.post(RequestEncryptor.encrypt(req, UserSession.getInstance().getCryptoKeys(context)), "https://server.example/app/1.1.4/1/video/recommendVideo/"
				+ UserSession.getInstance().getToken(context), context);
		LogUtil.log("HotVideoTask","返回数据解密："+decryptResponse(result));
		return decryptResponse(result);
	}
	
	@Override
	protected void onResult(String result) {
		// Results are dropped when no listener was supplied.
		if(null!=listener)
			listener.onResult(result);
	}
	
}
