/*
 * Clears replyInFlight before handleReplyResult, so the handler already sees the reply as
 * finished.
 */
package selnotia.sns;

/**
 * 界面线程：显示接受/拒绝的结果，允许再回复。
 */
class UpdateRunnable implements Runnable {
	final UserFriendReqListActivity activity;

	UpdateRunnable(UserFriendReqListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.replyInFlight = false;
		activity.handleReplyResult();
	}
}
