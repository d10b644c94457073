/*
 * Click handler that calls getUsers on the layout without resetting, so the search continues from
 * the current paging state.
 */
package selnotia.sns;

import android.view.View;

/**
 * 列表底部的“更多/重试”：载入下一页搜索结果。
 */
class SearchLayoutFooterRefreshListener implements View.OnClickListener {
	final UserFriendsSearchLayout layout;

	SearchLayoutFooterRefreshListener(UserFriendsSearchLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.getUsers();
	}
}
