package selnotia.sns;

import android.view.View;

/**
 * 列表底部的“更多/重试”：载入下一页搜索结果。
 */
class RefreshListener2 implements View.OnClickListener {
	final UserFriendsSearchActivity activity;

	RefreshListener2(UserFriendsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadFriends();
	}
}
