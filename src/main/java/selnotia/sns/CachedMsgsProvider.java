/*
 * Runs before CachedMsgsResultHandler and leaves its result in pendingResponse for that task to
 * show.
 */
package selnotia.sns;

import org.json.JSONObject;

/**
 * 后台线程：读出缓存的会话列表并解析（不再写回缓存）。
 */
class CachedMsgsProvider implements Runnable {
	final UserMsgListview view;

	CachedMsgsProvider(UserMsgListview view) {
		this.view = view;
	}

	@Override
	public void run() {
		// Uses the same key format that CacheRequestListener writes, so it reads what the last
		// successful fetch stored.
		String data = view.cacheManager.getValue("user-msg-list:" + view.cacheManager.getValue("ibg_udid"));
		// Cleared first, so a missing entry leaves nothing to show.
		view.pendingResponse = null;
		if (data == null)
			return;
		try {
			view.pendingResponse = new JSONObject(data);
			view.fromCache = true;
			view.onParse(view.pendingResponse);
		} catch (Exception e) {
			// Text that is not valid JSON leaves pendingResponse null and fromCache unchanged.
			e.printStackTrace();
		}
	}
}
