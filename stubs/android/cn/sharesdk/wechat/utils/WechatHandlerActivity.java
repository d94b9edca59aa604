// Stand-in for ShareSDK (a sharing service, not served): the activity that WeChat calls back.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
