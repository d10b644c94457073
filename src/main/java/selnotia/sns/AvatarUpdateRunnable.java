/*
 * Redraws the friend request list of the callback's outer activity after an avatar loads, and
 * skips this while adapter is null.
 */
package selnotia.sns;

/**
 * 界面线程：头像载入后刷新好友请求列表。
 */
class AvatarUpdateRunnable implements Runnable {
	final UserFriendReqListActivity.AvatarLoadCallback callback;

	AvatarUpdateRunnable(UserFriendReqListActivity.AvatarLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.outer.adapter != null)
			callback.outer.adapter.notifyDataSetChanged();
	}
}
