/*
 * Runnable that calls loadNetData, the same in effect as MemsLoadTask.
 */
package selnotia.lbbs;

/**
 * 延时刷新成员。
 */
class MemsRefreshTask implements Runnable {
	final LbbsMainMemsActivity activity;

	MemsRefreshTask(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadNetData();
	}
}
