/*
 * Posted when an icon arrives; it only notifies an existing adapter, so it does nothing before the
 * list's adapter has been created.
 */
package selnotia.pindao;

/**
 * 图标到了：重画生活频道列表。
 */
class ImageReadyTask implements Runnable {
	final DGCPindaoLifePdActivity activity;

	ImageReadyTask(DGCPindaoLifePdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}
}
