/*
 * Sets activity.tabAdapter as listView's adapter; as a posted task it changes the view on the UI
 * thread.
 */
package selnotia.post;

/**
 * 界面线程里换上新的分类列表。
 */
class ShowTabsRunnable implements Runnable {
	final DFMHPindaoJiaActivity activity;

	ShowTabsRunnable(DFMHPindaoJiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.listView.setAdapter(activity.tabAdapter);
	}
}
