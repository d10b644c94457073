/*
 * A footer click for "more" or "retry" calls loadMessages, so both cases use the same next-page
 * load of system messages.
 */
package selnotia.sns;

import android.view.View;

/**
 * 列表底部的“更多/重试”：载入下一页系统消息。
 */
class FooterLoadListener implements View.OnClickListener {
	final UserSysMsgActivity activity;

	FooterLoadListener(UserSysMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadMessages();
	}
}
