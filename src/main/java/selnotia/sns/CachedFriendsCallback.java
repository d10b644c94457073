/*
 * Runs after CachedFriendsLoader. noCache is cleared and page is set to 0 before getFriends, so
 * the server fetch starts at the first page.
 */
package selnotia.sns;

/**
 * 界面线程：先显示缓存里的列表，再从服务器取最新的。
 */
class CachedFriendsCallback implements Runnable {
	final UserFriendsListView view;

	CachedFriendsCallback(UserFriendsListView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.lastResult != null)
			view.onResult(view.lastResult);
		view.noCache = false;
		view.page = 0;
		view.getFriends();
	}
}
