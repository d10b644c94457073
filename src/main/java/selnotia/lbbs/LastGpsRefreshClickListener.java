/*
 * Clicking hands all reload work to the latest-posts screen's onRefresh.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 重新定位：按当前位置从头加载。
 */
class LastGpsRefreshClickListener implements View.OnClickListener {
	final LbbsLastPostsActivity activity;

	LastGpsRefreshClickListener(LbbsLastPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRefresh();
	}
}
