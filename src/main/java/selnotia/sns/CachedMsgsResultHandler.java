/*
 * Shows any cached conversations, then clears fromCache and sets pageIndex to 0 so getMsgs fetches
 * the first page from the server.
 */
package selnotia.sns;

/**
 * 界面线程：先显示缓存里的会话，再从服务器取最新的。
 */
class CachedMsgsResultHandler implements Runnable {
	final UserMsgListview view;

	CachedMsgsResultHandler(UserMsgListview view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (view.pendingResponse != null)
			view.onResult(view.pendingResponse);
		view.fromCache = false;
		view.pageIndex = 0;
		view.getMsgs();
	}
}
