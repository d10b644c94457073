/*
 * Posts one FriendViewRefreshRunnable per section to the activity's handler, pairing each section
 * number with its requester. Posting means the refreshes run later, in the order posted, on the
 * handler's thread.
 */
package selnotia.sns;

import selnotia.http.HttpRequester;

/**
 * 刷新好友相关的列表：newsNo 0 全部，1 最近联系，2 朋友，3 网友。每个分区交给界面线程去刷新。
 */
class FriendCacheTask implements Runnable {
	final DGCFriendActivity activity;
	final int newsNo;
	final HttpRequester friendRequester;
	final HttpRequester msgListRequester;
	final HttpRequester goodFriendsRequester;
	final HttpRequester netFriendsRequester;

	FriendCacheTask(DGCFriendActivity activity, int newsNo, HttpRequester friendRequester,
			HttpRequester msgListRequester, HttpRequester goodFriendsRequester, HttpRequester netFriendsRequester) {
		this.activity = activity;
		this.newsNo = newsNo;
		this.friendRequester = friendRequester;
		this.msgListRequester = msgListRequester;
		this.goodFriendsRequester = goodFriendsRequester;
		this.netFriendsRequester = netFriendsRequester;
	}

	@Override
	public void run() {
		// Each check stands alone, so newsNo 0 matches all four and posts sections 1, 2, 3, 4 in
		// that order. newsNo 2 posts only section 2 with goodFriendsRequester. A value outside 0
		// to 3 posts nothing.
		if (newsNo == 0 || newsNo == 1)
			activity.handler.post(new FriendViewRefreshRunnable(activity, 1, msgListRequester));
		if (newsNo == 0 || newsNo == 2)
			activity.handler.post(new FriendViewRefreshRunnable(activity, 2, goodFriendsRequester));
		if (newsNo == 0 || newsNo == 3)
			activity.handler.post(new FriendViewRefreshRunnable(activity, 3, netFriendsRequester));
		// Section 4, with friendRequester, is refreshed only when newsNo is 0; no single-section
		// value selects it.
		if (newsNo == 0)
			activity.handler.post(new FriendViewRefreshRunnable(activity, 4, friendRequester));
	}
}
