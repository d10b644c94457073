/*
 * Runnable form of loadFriends for places that need a Runnable; it does not reset first.
 */
package selnotia.sns;

/**
 * 载入下一页网友。
 */
class LoadMoreRunnable implements Runnable {
	final UserNetFriendsActivity activity;

	LoadMoreRunnable(UserNetFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadFriends();
	}
}
