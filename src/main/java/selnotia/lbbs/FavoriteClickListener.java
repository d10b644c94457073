/*
 * Sends action 0 with an empty string for the current post unless collectMap already marks it as
 * collected. In that case it only shows a toast.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.Toast;

/**
 * “收藏”本帖（收藏过的不再发）。
 */
class FavoriteClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    FavoriteClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Boolean.TRUE.equals treats a missing or null entry as not collected, so only an explicit
        // true blocks the send.
        if (Boolean.TRUE.equals(activity.collectMap.get(activity.postInfo.postId))) {
            Toast.makeText(activity, "已收藏", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.sendAct(0, "");
    }
}
