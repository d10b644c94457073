/*
 * Stores the loaded JSON in response, then posts updateTask to the activity's handler so the
 * posted task can read that field.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 会话列表返回后（工作线程），交给界面线程处理。
 */
class MsgListRequestListener implements JsonLoadCallback {
	final UserMsgListActivity activity;

	MsgListRequestListener(UserMsgListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.updateTask);
	}
}
