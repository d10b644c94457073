/*
 * Clicking the post title opens the share popup for the post view activity, the same call that the
 * channel share listeners make.
 */
package selnotia.lbbs;

import android.view.View;
import selnotia.widget.CSShareLayout;

/**
 * 点帖子标题：弹出本帖的传送门，可复制到别处。
 */
class SubjectClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    SubjectClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CSShareLayout.showSharePopup(activity, activity, null, null);
    }
}
