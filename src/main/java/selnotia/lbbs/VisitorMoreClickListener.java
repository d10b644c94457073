/*
 * Opens LbbsPostVisitorsActivity for the current post, passing its post_id and subject taken from
 * postInfo.
 */
package selnotia.lbbs;

import android.view.View;
import android.content.Intent;

/**
 * 访客“更多”：打开本帖的最近浏览。
 */
class VisitorMoreClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    VisitorMoreClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent(activity, LbbsPostVisitorsActivity.class);
        // postInfo must be non-null when this button is clicked, because its fields are read
        // directly.
        it.putExtra("post_id", activity.postInfo.postId);
        it.putExtra("subject", activity.postInfo.subject);
        activity.startActivity(it);
    }
}
