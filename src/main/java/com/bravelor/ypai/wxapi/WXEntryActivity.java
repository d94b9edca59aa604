/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the application's shared
 * API object, which calls onReq or onResp on this activity. A successful authorization response
 * yields a code that is posted on EventBus and sent to MeFragment's static handler, and the
 * activity then finishes whatever the result.
 */
package com.bravelor.ypai.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.bravelor.ypai.application.MyApplication;
import com.bravelor.ypai.ui.fragment.MeFragment;
import com.bravelor.ypai.util.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 *  微信接受回调服务，微信登录后会回调给WXEntryActivity
 */
public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

	private static final String TAG = "WXEntryActivity";
	private Context activity;
	private String wechatCode;

	//回客户端通知事件
	private void sendCodeMessage(){
		Message msg = new Message();
		// Marks the message with what = 2; the code travels in the bundle under msg_wechat_code.
		msg.what = 2;
		Bundle bundle = new Bundle();
		// An empty code returns before sending, so the half-built message is dropped.
		if (wechatCode.isEmpty()) {
			return;
		}
		bundle.putString("msg_wechat_code", wechatCode);
		msg.setData(bundle);
		MeFragment.messageHandler.sendMessage(msg);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		MyApplication.wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtil.debug(TAG,"onReq:"+req);
	}

	@Override
	public void onResp(BaseResp resp) {
		getIntent().getExtras();
		LogUtil.info(TAG, "onResp:" + resp);
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				//答应授权代码在这里添加
				LogUtil.info("GHQ","ERR_OK");
				// Only SendAuth responses carry a code; other successful responses fall through to
				// the final finish.
				if(resp instanceof SendAuth.Resp) {
					wechatCode = ((SendAuth.Resp) resp).code;
					LogUtil.info("GHQ","返回结果:"+wechatCode);
					// The code is posted as a plain String event.
					EventBus.getDefault().post(wechatCode);
					sendCodeMessage();
					finish();
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				//取消授权代码在这里添加
				LogUtil.debug(TAG,"ERR_USER_CANCEL");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				//拒绝授权的代码在这里添加
				LogUtil.debug(TAG,"ERR_AUTH_DENIED");
				break;
			default:
				break;
		}
		finish();
	}
}
