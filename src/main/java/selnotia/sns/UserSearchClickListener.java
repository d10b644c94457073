/*
 * The search button switches the user list into search mode, clears it and loads the first page of
 * results.
 */
package selnotia.sns;

import android.view.View;

/**
 * “搜索”：用输入的关键字从第一页搜索用户。
 */
class UserSearchClickListener implements View.OnClickListener {
	final UserListActivity activity;

	UserSearchClickListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Search mode is turned on before the reset, so the load that follows uses the keyword.
		activity.setSearchEnabled(true);
		activity.resetList();
		activity.loadMore();
	}
}
