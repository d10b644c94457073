/*
 * The refresh button reloads the browsing history by calling loadHistory on UserCsHistoryActivity
 * on each click.
 */
package selnotia.sns;

import android.view.View;

/**
 * 刷新：重新读出浏览历史。
 */
class CsHistoryReloadListener implements View.OnClickListener {
	final UserCsHistoryActivity activity;

	CsHistoryReloadListener(UserCsHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadHistory();
	}
}
