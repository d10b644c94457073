// Plain stand-in for ShareSDK's Yixin YXMessage: a message Yixin hands to the app.
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
