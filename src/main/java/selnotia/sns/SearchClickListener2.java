package selnotia.sns;

import android.view.View;

/**
 * 搜索框的“搜索”：取输入的关键字去搜索。
 */
class SearchClickListener2 implements View.OnClickListener {
	final UserFriendsSearchLayout layout;

	SearchClickListener2(UserFriendsSearchLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.setSearchStatus(true);
		layout.openSearch();
	}
}
