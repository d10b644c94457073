/*
 * Runs before CachedFriendsCallback and leaves its result in lastResult for that task to show.
 */
package selnotia.sns;

import org.json.JSONObject;

/**
 * 后台线程：读出缓存的好友列表并解析（不再写回缓存）。
 */
class CachedFriendsLoader implements Runnable {
	final UserFriendsListView view;

	CachedFriendsLoader(UserFriendsListView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// The key is the prefix, friendType and the stored ibg_udid value, joined by colons; for
		// example, type 2 gives "user-friends-list:2:" followed by that value.
		String data = view.cache.getValue("user-friends-list:" + view.friendType + ':' + view.cache.getValue("ibg_udid"));
		// Cleared first, so a missing entry leaves nothing for CachedFriendsCallback to show.
		view.lastResult = null;
		if (data == null)
			return;
		try {
			view.lastResult = new JSONObject(data);
			// noCache is set before onParse runs on the cached data.
			view.noCache = true;
			view.onParse(view.lastResult);
		} catch (Exception e) {
			// If the cached text is not valid JSON, lastResult stays null and noCache is
			// unchanged.
			e.printStackTrace();
		}
	}
}
