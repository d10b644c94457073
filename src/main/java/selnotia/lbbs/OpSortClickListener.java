/*
 * Switches the reply order, calls resetReplies, requests replies again, then shows a toast naming
 * the order.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.Toast;

/**
 * “排序”：切换最新、最早回复在前，重新加载回复。
 */
class OpSortClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    OpSortClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleReplyOrder();
        activity.resetReplies();
        activity.loadMoreReplies();
        // The toast reads lastRepliesFirst after the toggle, so it names the order now in effect.
        Toast.makeText(activity, activity.lastRepliesFirst ? "最新回复在前" : "最早回复在前", Toast.LENGTH_SHORT).show();
    }
}
