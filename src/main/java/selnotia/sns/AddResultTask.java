/*
 * addRequesting is cleared before handleAddResult runs, so the handler already sees no request in
 * progress.
 */
package selnotia.sns;

/**
 * 界面线程：显示好友请求的结果，允许再发请求。
 */
class AddResultTask implements Runnable {
	final UserListActivity activity;

	AddResultTask(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.addRequesting = false;
		activity.handleAddResult();
	}
}
