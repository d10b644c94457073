/*
 * Clicking hands all reload work to the hot-posts screen's onRefresh.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 重新定位：按当前位置从头加载。
 */
class HotGpsRefreshClickListener implements View.OnClickListener {
	final LbbsHotPostsActivity activity;

	HotGpsRefreshClickListener(LbbsHotPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onRefresh();
	}
}
