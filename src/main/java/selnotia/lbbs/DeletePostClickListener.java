/*
 * Click handler for deleting a post that only calls confirmDeletePost; the actual deletePost call
 * comes from DeletePostConfirmListener.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * “删除”帖子：先确认。
 */
class DeletePostClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    DeletePostClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmDeletePost();
    }
}
