/*
 * Sets refreshing before reload so that SysMsgCallback.onResult, which checks this flag, calls
 * onRefreshComplete on the list.
 */
package selnotia.sns;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新：从第一页重新载入系统消息。
 */
class PullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final UserSysMsgActivity activity;

	PullRefreshListener(UserSysMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.reload();
	}
}
