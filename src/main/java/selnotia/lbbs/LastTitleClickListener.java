/*
 * Clicking scrolls the latest-posts list back to position 0, its first row including any header.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点标题栏：回到列表顶部。
 */
class LastTitleClickListener implements View.OnClickListener {
	final LbbsLastPostsActivity activity;

	LastTitleClickListener(LbbsLastPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.listView.setSelection(0);
	}
}
