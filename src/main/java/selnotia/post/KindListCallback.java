package selnotia.post;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 话说频道一页（分类或搜索）的回应（工作线程）：记下，交给界面线程处理。
 */
class KindListCallback implements JsonLoadCallback {
	final DFMHPindaoJiaAttentionActivity activity;

	KindListCallback(DFMHPindaoJiaAttentionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.responseJson = json;
		activity.uiHandler.post(activity.listUpdateTask);
	}
}
