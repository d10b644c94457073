/*
 * Clears the news activity's loaded data, then loads again, so the feed starts from the top.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 频道动态标题栏的刷新：从头重新加载。
 */
class TitleRefreshListener implements View.OnClickListener {
	final LbbsNewsActivity activity;

	TitleRefreshListener(LbbsNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetData();
		activity.loadData();
	}
}
