// Plain stand-in for ShareSDK's WeChat Moments platform: only its name, which OnekeyShare reports.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
