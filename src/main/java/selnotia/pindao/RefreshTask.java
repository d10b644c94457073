/*
 * Sets tabAdapter on the list view again on the UI thread, so the list redraws with the current
 * tabs.
 */
package selnotia.pindao;

/**
 * 界面线程里换上新的分类列表。
 */
class RefreshTask implements Runnable {
	final DGCPindaoJiaActivity activity;

	RefreshTask(DGCPindaoJiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.setAdapter(activity.tabAdapter);
	}
}
