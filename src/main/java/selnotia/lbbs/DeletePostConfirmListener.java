/*
 * Dialog button handler that calls deletePost, ignoring the which argument, so it acts the same on
 * any button it is set on.
 */
package selnotia.lbbs;

import android.content.DialogInterface;

/**
 * 确认删帖。
 */
class DeletePostConfirmListener implements DialogInterface.OnClickListener {

    final LbbsPostViewActivity activity;

    DeletePostConfirmListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deletePost();
    }
}
