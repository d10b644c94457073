/*
 * Each run calls the posts activity's fetchData, loading the first page once the views are built.
 */
package selnotia.lbbs;

/**
 * 界面建好后加载第一页。
 */
class SetupTask implements Runnable {
	final LbbsMainPostsActivity activity;

	SetupTask(LbbsMainPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.fetchData();
	}
}
