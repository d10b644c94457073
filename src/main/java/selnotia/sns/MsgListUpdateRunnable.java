/*
 * Parses the stored response, updates the list, hides the loading view and only then clears
 * requesting, in that order.
 */
package selnotia.sns;

import android.view.View;

/**
 * 界面线程：解析并显示一页会话，然后允许下一次请求。
 */
class MsgListUpdateRunnable implements Runnable {
	final UserMsgListActivity activity;

	MsgListUpdateRunnable(UserMsgListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.parseResponse();
		activity.updateUi();
		activity.loadingView.setVisibility(View.GONE);
		activity.requesting = false;
	}
}
