/*
 * Asks the search activity's adapter, reached through the callback's outer reference, to redraw;
 * it is skipped while no adapter exists.
 */
package selnotia.sns;

/**
 * 界面线程：头像载入后刷新搜索结果。
 */
class ResultPostTask implements Runnable {
	final UserFriendsSearchActivity.AvatarCallback callback;

	ResultPostTask(UserFriendsSearchActivity.AvatarCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.outer.adapter != null)
			callback.outer.adapter.notifyDataSetChanged();
	}
}
