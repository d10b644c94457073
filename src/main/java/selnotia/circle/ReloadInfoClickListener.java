/*
 * Retries whatever failed, using the activity's pendingAction value.
 */
package selnotia.circle;

import android.view.View;

/**
 * 失败后的刷新：pendingAction 为 2 时重新上传图标，否则重新载入通讯录资料。
 */
class ReloadInfoClickListener implements View.OnClickListener {
    final CircleInfoActivity activity;

    ReloadInfoClickListener(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // For example, a pendingAction of 2 calls uploadLogo, while 0, 1 or any other value calls
        // requestInfo.
        if (activity.pendingAction == 2) activity.uploadLogo();
        else activity.requestInfo();
    }
}
