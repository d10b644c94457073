/*
 * Runnable that calls fetchNetData on the channel card-list activity; any delay comes from whoever
 * posts it.
 */
package selnotia.lbbs;

/**
 * 已有缓存的帖子列表时，延后再从网络取频道资料。
 */
class DelayedReload implements Runnable {
	final LbbsMainCardListActivity activity;

	DelayedReload(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.fetchNetData();
	}
}
