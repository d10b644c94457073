/*
 * Redraws the channel list after an icon loads, and does nothing while the adapter is still null.
 */
package selnotia.lbbs;

/**
 * 频道图标加载完后重画列表。
 */
class NewsImageRunnable implements Runnable {
	final LbbsNewsActivity activity;

	NewsImageRunnable(LbbsNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}
}
