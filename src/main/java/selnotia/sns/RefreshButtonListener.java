/*
 * Unlike the pull refresh, this click handler does not set refreshing before calling reload.
 */
package selnotia.sns;

import android.view.View;

/**
 * 加载失败后的“刷新”：从第一页重新载入系统消息。
 */
class RefreshButtonListener implements View.OnClickListener {
	final UserSysMsgActivity activity;

	RefreshButtonListener(UserSysMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reload();
	}
}
