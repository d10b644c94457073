// Plain stand-in for ShareSDK's QQ zone platform: only its name, which OnekeyShare reports.
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
