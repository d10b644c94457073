/*
 * UI-thread step that clears friendRequestBusy before handleFriendRequestResult reads the stored
 * reply.
 */
package selnotia.lbbs;

/**
 * 加好友的结果回到界面线程。
 */
class FriendRequestDoneRunnable implements Runnable {
	final LbbsUserPageActivity activity;

	FriendRequestDoneRunnable(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.friendRequestBusy = false;
		activity.handleFriendRequestResult();
	}
}
