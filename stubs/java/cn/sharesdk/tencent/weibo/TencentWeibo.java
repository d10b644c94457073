// Plain stand-in for ShareSDK's Tencent Weibo platform: only its name, which OnekeyShare reports.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

    public static final String NAME = "TencentWeibo";
}
