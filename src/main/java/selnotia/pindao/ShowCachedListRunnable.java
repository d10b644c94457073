/*
 * Shows cachedResult first when a cached list was read, and sets showLoading in that case. It
 * always calls requestList for a fresh copy.
 */
package selnotia.pindao;

/**
 * 界面线程：有缓存就先显示，再向服务器要新的列表（有缓存时不盖住整屏）。
 */
class ShowCachedListRunnable implements Runnable {
	final DGCPindaoLifePdActivity activity;

	ShowCachedListRunnable(DGCPindaoLifePdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.cachedResult != null) {
			activity.onResult(activity.cachedResult);
			activity.showLoading = true;
		}
		activity.requestList();
	}
}
