/*
 * Hides the loading view, has the activity parse the reply and then handle the post list, and
 * clears both loading flags last.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 帖子列表的回复回到界面线程：解析并显示。
 */
class ListRefreshRunnable implements Runnable {
	final LbbsMainActivity activity;

	ListRefreshRunnable(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.parseListResult();
		activity.handlePostListResult();
		activity.loading = false;
		activity.moreLoading = false;
	}
}
