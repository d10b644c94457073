/*
 * Each listener snapshots the activity's generation when it is created. The response is dropped if
 * the generation has moved on; otherwise it is stored in pendingResult and reloadRunnable is
 * posted.
 */
package selnotia.pindao;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 话说频道一页的回应（工作线程）：记下，交给界面线程处理。
 */
class PageLoadListener implements JsonLoadCallback {
	final PindaoJiaHuashuoActivity activity;
	final int generation;

	PageLoadListener(PindaoJiaHuashuoActivity activity) {
		this.activity = activity;
		// Captured at construction, so a listener must be made when its request is issued, not
		// reused across clears.
		this.generation = activity.generation;
	}

	@Override
	public void onLoaded(JSONObject json) {
		// The list was cleared after this page was asked for.
		if (generation != activity.generation)
			return;
		activity.pendingResult = json;
		activity.handler.post(activity.reloadRunnable);
	}
}
