/*
 * Click handler that calls loadMessages without resetting, so the next load continues from the
 * current paging state.
 */
package selnotia.sns;

import android.view.View;

/**
 * 列表底部的“更多/重试”：载入下一页。
 */
class RefreshListener implements View.OnClickListener {
	final UserMsgListActivity activity;

	RefreshListener(UserMsgListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadMessages();
	}
}
