/*
 * Click handler that resets the user list and then calls loadMore, so the search restarts from its
 * beginning.
 */
package selnotia.sns;

import android.view.View;

/**
 * 标题栏的刷新：从第一页重新搜索。
 */
class TitleClickListener implements View.OnClickListener {
	final UserListActivity activity;

	TitleClickListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.loadMore();
	}
}
