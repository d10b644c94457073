/*
 * Stores the loaded JSON in the layout's result field, then posts updateTask to the layout's
 * handler so the posted task can read that field.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 好友搜索返回后（工作线程），交给界面线程处理。
 */
class SearchLayoutResponseListener implements JsonLoadCallback {
	final UserFriendsSearchLayout layout;

	SearchLayoutResponseListener(UserFriendsSearchLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onLoaded(JSONObject json) {
		layout.result = json;
		layout.handler.post(layout.updateTask);
	}
}
