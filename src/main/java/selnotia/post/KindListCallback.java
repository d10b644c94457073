/*
 * Runs on a worker thread and hands each page response to the UI thread through a shared field and
 * a posted task.
 */
package selnotia.post;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 话说频道一页（分类或搜索）的回应（工作线程）：记下，交给界面线程处理。
 */
class KindListCallback implements JsonLoadCallback {
	final DFMHPindaoJiaAttentionActivity activity;
	/**
	 * A copy of activity.generation taken at construction, so a response that arrives after the
	 * list was reset can be spotted and dropped.
	 */
	final int generation;

	KindListCallback(DFMHPindaoJiaAttentionActivity activity) {
		this.activity = activity;
		this.generation = activity.generation;
	}

	@Override
	public void onLoaded(JSONObject json) {
		// 请求之后列表已重置（换了标签、搜索或刷新）：这一页不要了
		if (generation != activity.generation)
			return;
		// The json is passed through a shared field, and listUpdateTask reads it on the UI thread.
		activity.responseJson = json;
		activity.uiHandler.post(activity.listUpdateTask);
	}
}
