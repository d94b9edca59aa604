/*
 * Loads the user's transaction detail for a date and an index. params[0] is the date string,
 * passed through unchanged, and params[1] is the index, parsed as an integer. The encrypted
 * request goes out with the session token, and the decrypted reply reaches the callback.
 */
package com.bravelor.ypai.http.task;

import android.content.Context;

import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.HttpUtil;
import com.bravelor.ypai.proto.req.ReqUserWaterBill;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.crypto.RequestEncryptor;

/**
 * 获取用户流水明细
 */
public class UserWaterBillTask extends BaseTask {

	private Context context;
	private final Callback callback;

	public UserWaterBillTask(Context context, boolean showProgress, Callback callback) {
		super(context, showProgress);
		this.callback = callback;
		this.context = context;

	}

	@Override
	protected String run(String... params) {
		if (showProgress)
			publishProgress(new String[]{"加载中,请稍候..."});
		ReqUserWaterBill reqUserWaterBill = new ReqUserWaterBill();
		reqUserWaterBill.setUserId(UserSession.getInstance().getUserInfo(context).getId());
		reqUserWaterBill.setDate(params[0]);
		// "2" gives index 2; null or non-numeric text throws NumberFormatException, and the result
		// becomes "-1".
		reqUserWaterBill.setIndex(Integer.valueOf(params[1]));

        String data=RequestEncryptor.encrypt(reqUserWaterBill, UserSession.getInstance().getCryptoKeys(context));
        String url = "https://api.example/app/1.1.4/1/user/waterBill/"+UserSession.getInstance().getToken(context);
        String re = HttpUtil.post(data,url, context);
		LogUtil.log("ABC:VideoDetailTask", "ABC:返回数据解密："+decryptResponse(re));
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
