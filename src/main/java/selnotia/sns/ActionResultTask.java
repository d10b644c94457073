/*
 * Posted to the UI thread so that handleActionResult can update the views after a background
 * request.
 */
package selnotia.sns;

/**
 * 界面线程：显示一次操作的结果。
 */
class ActionResultTask implements Runnable {
	final UserGoodFriendsActivity activity;

	ActionResultTask(UserGoodFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handleActionResult();
	}
}
