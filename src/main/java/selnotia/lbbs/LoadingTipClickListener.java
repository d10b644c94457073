/*
 * Sends each click to the activity's onRefresh method; the listener holds only the activity
 * reference.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点列表外的空白处：从头加载。
 */
class LoadingTipClickListener implements View.OnClickListener {
	final LbbsFlagPostsActivity activity;

	LoadingTipClickListener(LbbsFlagPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRefresh();
	}
}
