/*
 * Receives ShareSDK results for shares started by MoreInfoWebViewActivity.showShareDialog and
 * shows a short toast for each outcome: success, error or cancel. The platform, action code and
 * result data are not read, so every platform gets the same three messages.
 */
package selnotia.post;

import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

class SharePlatformListener implements PlatformActionListener {
    final MoreInfoWebViewActivity activity;

    SharePlatformListener(MoreInfoWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap res) {
        Toast.makeText(activity.context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The throwable is not shown or logged; the user only sees the generic failure text.
        Toast.makeText(activity.context, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Toast.makeText(activity.context, "分享取消", Toast.LENGTH_SHORT).show();
    }
}
