/*
 * Redraws the net-friends activity's adapter, reached through the callback's outer reference;
 * nothing happens while that adapter is still null.
 */
package selnotia.sns;

/**
 * 界面线程：头像载入后刷新网友列表。
 */
class SetFriendAvatarRunnable implements Runnable {
	final UserNetFriendsActivity.FriendImageCallback callback;

	SetFriendAvatarRunnable(UserNetFriendsActivity.FriendImageCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.outer.friendAdapter != null)
			callback.outer.friendAdapter.notifyDataSetChanged();
	}
}
