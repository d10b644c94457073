/*
 * Clears statusRequested before applyUserStatus, so the flag is already reset even if applying the
 * status throws.
 */
package selnotia.sns;

/**
 * 显示刚取到的用户状态；之后才允许再次请求。
 */
class ShowStatusRunnable implements Runnable {
	final UserFriendsActivityGroup activity;

	ShowStatusRunnable(UserFriendsActivityGroup activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.statusRequested = false;
		activity.applyUserStatus();
	}
}
