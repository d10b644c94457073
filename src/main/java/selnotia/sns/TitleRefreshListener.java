/*
 * Click handler that calls reload directly, without setting refreshing as the pull-refresh path
 * does.
 */
package selnotia.sns;

import android.view.View;

/**
 * 标题栏的刷新：从第一页重新载入系统消息。
 */
class TitleRefreshListener implements View.OnClickListener {
	final UserSysMsgActivity activity;

	TitleRefreshListener(UserSysMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reload();
	}
}
