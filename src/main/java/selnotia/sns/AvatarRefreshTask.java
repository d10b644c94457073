/*
 * Redraws the friends list of the callback's outer view after an avatar loads; it does nothing
 * while friendAdapter is null.
 */
package selnotia.sns;

/**
 * 头像载入后刷新好友列表。
 */
class AvatarRefreshTask implements Runnable {
	final UserFriendsListView.AvatarLoadCallback callback;

	AvatarRefreshTask(UserFriendsListView.AvatarLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.outer.friendAdapter != null)
			callback.outer.friendAdapter.notifyDataSetChanged();
	}
}
