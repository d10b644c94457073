/*
 * Moves the post list to the next sort order, shows that order's label, resets state and loads
 * again.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.Toast;

/**
 * 换下一种排序（最新互动、最火话题、附近话题）并从头加载。
 */
class OrderClickListener implements View.OnClickListener {
	final LbbsPostListActivity activity;

	OrderClickListener(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The index wraps around; with three labels, index 2 goes back to 0.
		activity.sortIndex = (activity.sortIndex + 1) % activity.sortLabelIds.length;
		Toast.makeText(activity, activity.sortLabels[activity.sortIndex], Toast.LENGTH_SHORT).show();
		activity.resetState();
		activity.loadMore();
	}
}
