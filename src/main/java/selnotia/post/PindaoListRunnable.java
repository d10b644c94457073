/*
 * Calls DFMHPindaoJiaActivity.requestPindaoList with the requester given at construction, passing
 * an InitPindaoJiaRunnable for the same activity as the task to run when the reply arrives.
 */
package selnotia.post;

import selnotia.http.HttpRequester;

/**
 * 缓存里的频道分类显示后（界面线程）：向服务器要新的分类，回来后从缓存重新显示。
 */
class PindaoListRunnable implements Runnable {
	final DFMHPindaoJiaActivity activity;
	final HttpRequester requester;

	PindaoListRunnable(DFMHPindaoJiaActivity activity, HttpRequester requester) {
		this.activity = activity;
		this.requester = requester;
	}

	@Override
	public void run() {
		DFMHPindaoJiaActivity.requestPindaoList(requester, new InitPindaoJiaRunnable(activity));
	}
}
