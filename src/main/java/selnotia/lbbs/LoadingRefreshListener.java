/*
 * Sends each click to loadNextPage on the main activity; the listener itself keeps no state and
 * makes no check.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败时点底部状态：重试这一页。
 */
class LoadingRefreshListener implements View.OnClickListener {
	final LbbsMainActivity activity;

	LoadingRefreshListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNextPage();
	}
}
