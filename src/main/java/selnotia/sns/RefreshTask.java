/*
 * Parses and then shows the stored search result, clears loading and hides the loading view; the
 * parse must run before the show.
 */
package selnotia.sns;

import android.view.View;

/**
 * 界面线程：解析并显示搜索结果，允许下一次请求。
 */
class RefreshTask implements Runnable {
	final UserFriendsSearchActivity activity;

	RefreshTask(UserFriendsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.parseResult();
		activity.showResult();
		activity.loading = false;
		activity.loadingView.setVisibility(View.GONE);
	}
}
