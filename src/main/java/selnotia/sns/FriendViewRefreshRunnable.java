/*
 * Chooses a refresh path by section number. If that section's view already exists on the activity,
 * it resets the view to the first page and reloads it. Otherwise it only fills the cache through a
 * static request.
 */
package selnotia.sns;

import selnotia.http.HttpRequester;
import selnotia.koudaits.R;

/**
 * 刷新一个分区（1 最近联系，2 朋友，3 网友，4 陌生人）：已显示的列表重新载入（同时写缓存），
 * 没显示的只更新缓存。
 */
class FriendViewRefreshRunnable implements Runnable {
	final DGCFriendActivity activity;
	final int section;
	final HttpRequester requester;

	FriendViewRefreshRunnable(DGCFriendActivity activity, int section, HttpRequester requester) {
		this.activity = activity;
		this.section = section;
		this.requester = requester;
	}

	@Override
	public void run() {
		if (section == 1) {
			if (activity.msgListView != null) {
				activity.msgListView.pageIndex = 0;
				activity.msgListView.getMsgs();
			} else
				UserMsgListview.requestMsgsToCache(requester, null);
			return;
		}
		// Sections other than 1, 2 and 3 all fall through to the stranger view and URL, so 4 and
		// any unexpected value behave alike.
		UserFriendsListView view = section == 2 ? activity.goodFriendsView
				: section == 3 ? activity.netFriendsView : activity.unknownFriendsView;
		int type = section == 2 ? R.string.sns_good_friends_url
				: section == 3 ? R.string.sns_net_friends_url : R.string.sns_unkown_friends_url;
		if (view != null) {
			view.page = 0;
			view.getFriends();
		} else
			UserFriendsListView.getFriendsToCache(requester, type, null);
	}
}
