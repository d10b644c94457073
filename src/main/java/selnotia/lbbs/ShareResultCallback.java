/*
 * Receives share results from ShareSDK and shows a short toast: one message on completion and
 * another on error. A cancelled share gets no message.
 */
package selnotia.lbbs;

import android.widget.Toast;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import java.util.HashMap;

/**
 * 分享的结果提示。
 */
class ShareResultCallback implements PlatformActionListener {

    final LbbsPostViewActivity activity;

    ShareResultCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Left empty, so backing out of a share shows nothing to the user.
     */
    @Override
    public void onCancel(Platform platform, int action) {
    }
}
