/*
 * Retry button after a failed post save, which calls submitPost again without resetting anything
 * here.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 保存失败后的“刷新”：再保存一次。
 */
class EditRefreshListener implements View.OnClickListener {

    final LbbsPostEditActivity activity;

    EditRefreshListener(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitPost();
    }
}
