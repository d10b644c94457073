/*
 * Redraws the search layout's adapter, reached through the callback's outer reference, and does
 * nothing while that adapter is null.
 */
package selnotia.sns;

/**
 * 界面线程：头像载入后刷新搜索结果。
 */
class SearchLayoutAvatarRunnable implements Runnable {
	final UserFriendsSearchLayout.AvatarCallback callback;

	SearchLayoutAvatarRunnable(UserFriendsSearchLayout.AvatarCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.outer.adapter != null)
			callback.outer.adapter.notifyDataSetChanged();
	}
}
