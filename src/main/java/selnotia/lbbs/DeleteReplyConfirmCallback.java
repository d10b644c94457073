/*
 * View click handler that calls deleteReply; which reply is removed depends on state the activity
 * already holds.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 确认删除回复：删除选中的那条。
 */
class DeleteReplyConfirmCallback implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    DeleteReplyConfirmCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.deleteReply();
    }
}
