/*
 * Click handler that calls resetState and then loadMessages, so the conversation list loads again
 * from its start.
 */
package selnotia.sns;

import android.view.View;

/**
 * 加载失败后的“刷新”：从第一页重新载入。
 */
class RefreshClickListener implements View.OnClickListener {
	final UserMsgListActivity activity;

	RefreshClickListener(UserMsgListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetState();
		activity.loadMessages();
	}
}
