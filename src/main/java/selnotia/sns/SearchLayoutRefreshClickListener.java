/*
 * Click handler that clears the layout's list state first and only then calls getUsers.
 */
package selnotia.sns;

import android.view.View;

/**
 * 加载失败后的“刷新”：从第一页重新搜索。
 */
class SearchLayoutRefreshClickListener implements View.OnClickListener {
	final UserFriendsSearchLayout layout;

	SearchLayoutRefreshClickListener(UserFriendsSearchLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.resetList();
		layout.getUsers();
	}
}
