// Plain stand-in for ShareSDK's entry class: nothing is shared to any network, so init does nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context, String appKey) {
    }
}
