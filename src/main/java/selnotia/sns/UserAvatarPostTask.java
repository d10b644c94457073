/*
 * Redraws the user list activity's adapter, reached through the callback's outer reference; it is
 * skipped when no adapter exists yet.
 */
package selnotia.sns;

/**
 * 界面线程：头像载入后刷新用户列表。
 */
class UserAvatarPostTask implements Runnable {
	final UserListActivity.UserAvatarCallback callback;

	UserAvatarPostTask(UserListActivity.UserAvatarCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.outer.adapter != null)
			callback.outer.adapter.notifyDataSetChanged();
	}
}
