/*
 * Each run builds a fresh adapter over pindaoItems, which replaces the list's earlier adapter.
 */
package selnotia.pindao;

/**
 * 界面线程里把排好的话说频道放进列表。
 */
class ListUpdateTask implements Runnable {
	final PindaoDGCActivity activity;

	ListUpdateTask(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 后台读列表时云端可能先回来，列表视图那时还没建好
		if (activity.listView == null)
			return;
		// activity.new is needed because this PindaoListAdapter is an inner class bound to that
		// activity instance.
		activity.listView.setAdapter(activity.new PindaoListAdapter(activity, activity.pindaoItems));
	}
}
