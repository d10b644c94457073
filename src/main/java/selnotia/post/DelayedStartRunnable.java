/*
 * Calls execute on the AsyncJsonTask it was built with when the runnable fires. The activity is
 * only kept as a field.
 */
package selnotia.post;

import selnotia.log.AsyncJsonTask;

/**
 * 延时后开始读频道分类。
 */
class DelayedStartRunnable implements Runnable {
	final DFMHPindaoJiaActivity activity;
	final AsyncJsonTask task;

	DelayedStartRunnable(DFMHPindaoJiaActivity activity, AsyncJsonTask task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void run() {
		task.execute();
	}
}
