/*
 * Title bar refresh on the channel view page: calls loadInfo to fetch the channel details again.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：重新取频道资料。
 */
class ViewTitleRefreshListener implements View.OnClickListener {
	final LbbsViewActivity activity;

	ViewTitleRefreshListener(LbbsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadInfo();
	}
}
