/*
 * When a handler runs this, it starts the given AsyncJsonTask, so the category request begins
 * after the post's delay rather than at the caller.
 */
package selnotia.pindao;

import selnotia.log.AsyncJsonTask;

/**
 * 延时后开始读频道分类。
 */
class DelayedLoadTask implements Runnable {
	final DGCPindaoJiaActivity activity;
	final AsyncJsonTask task;

	DelayedLoadTask(DGCPindaoJiaActivity activity, AsyncJsonTask task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void run() {
		task.execute();
	}
}
