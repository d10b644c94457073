/*
 * Click handler that hands the reload to the flag-posts activity's onRefresh.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 重新定位：按当前位置从头加载。
 */
class RefreshGpsClickListener implements View.OnClickListener {
	final LbbsFlagPostsActivity activity;

	RefreshGpsClickListener(LbbsFlagPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRefresh();
	}
}
