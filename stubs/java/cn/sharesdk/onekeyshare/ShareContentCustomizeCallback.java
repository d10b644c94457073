// Plain stand-in for ShareSDK's ShareContentCustomizeCallback: adjusts a share's parameters for
// the platform it goes to, just before it goes.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams params);
}
