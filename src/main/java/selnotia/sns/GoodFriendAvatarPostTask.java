/*
 * Asks the outer activity's adapter, reached through the callback, to redraw; nothing happens if
 * that adapter has not been created yet.
 */
package selnotia.sns;

/**
 * 界面线程：头像载入后刷新朋友列表。
 */
class GoodFriendAvatarPostTask implements Runnable {
	final UserGoodFriendsActivity.GoodFriendAvatarCallback callback;

	GoodFriendAvatarPostTask(UserGoodFriendsActivity.GoodFriendAvatarCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.outer.adapter != null)
			callback.outer.adapter.notifyDataSetChanged();
	}
}
