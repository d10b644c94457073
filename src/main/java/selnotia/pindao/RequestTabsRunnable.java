/*
 * Asks the server for fresh channel tabs through the static requestTabs method. It passes a new
 * DGCPindaoJiaInitTask as the work to run when the reply arrives.
 */
package selnotia.pindao;

import selnotia.http.HttpRequester;

/**
 * 缓存里的频道分类显示后（界面线程）：向服务器要新的分类，回来后从缓存重新显示。
 */
class RequestTabsRunnable implements Runnable {
	final DGCPindaoJiaActivity activity;
	final HttpRequester requester;

	RequestTabsRunnable(DGCPindaoJiaActivity activity, HttpRequester requester) {
		this.activity = activity;
		this.requester = requester;
	}

	@Override
	public void run() {
		DGCPindaoJiaActivity.requestTabs(requester, new DGCPindaoJiaInitTask(activity));
	}
}
