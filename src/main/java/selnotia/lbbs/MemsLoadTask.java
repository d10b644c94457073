/*
 * Runnable whose only step is loadNetData on the members activity.
 */
package selnotia.lbbs;

/**
 * 首次延时加载成员。
 */
class MemsLoadTask implements Runnable {
	final LbbsMainMemsActivity activity;

	MemsLoadTask(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadNetData();
	}
}
