/*
 * When posted to a handler, it calls loadPindaoNews on the held PindaoDGCActivity, on that
 * handler's thread.
 */
package selnotia.pindao;

/**
 * 登录后稍等再取一次新帖数。
 */
class DelayedRefreshTask implements Runnable {
	final PindaoDGCActivity activity;

	DelayedRefreshTask(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadPindaoNews();
	}
}
