/*
 * Runs on the UI thread after the friend-info reply is stored: clears friendInfoLoading, hides the
 * loading view, then handles the result.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 用户资料回到界面线程。
 */
class FriendInfoDoneRunnable implements Runnable {
	final LbbsUserPageActivity activity;

	FriendInfoDoneRunnable(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.friendInfoLoading = false;
		activity.loadingView.setVisibility(View.GONE);
		activity.handleFriendInfoResult();
	}
}
