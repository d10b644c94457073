// Plain stand-in for ShareSDK's Sina Weibo platform: only its name, which OnekeyShare reports.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
