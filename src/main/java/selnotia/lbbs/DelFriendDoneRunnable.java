/*
 * Runs on the UI thread after a delete-friend reply is stored, clearing delFriendLoading before
 * handleDeleteResult reads that reply.
 */
package selnotia.lbbs;

/**
 * 删除好友的结果回到界面线程。
 */
class DelFriendDoneRunnable implements Runnable {
	final LbbsUserPageActivity activity;

	DelFriendDoneRunnable(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.delFriendLoading = false;
		activity.handleDeleteResult();
	}
}
