// Stand-in for ShareSDK (a sharing service, not served): the WechatMoments share target's name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
