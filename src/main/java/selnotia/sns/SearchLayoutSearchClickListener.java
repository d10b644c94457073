/*
 * Click handler that sets the search status to active before calling openSearch on the layout; it
 * does not reset or load anything directly.
 */
package selnotia.sns;

import android.view.View;

/**
 * 搜索框的“搜索”：取输入的关键字去搜索。
 */
class SearchLayoutSearchClickListener implements View.OnClickListener {
	final UserFriendsSearchLayout layout;

	SearchLayoutSearchClickListener(UserFriendsSearchLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.setSearchStatus(true);
		layout.openSearch();
	}
}
