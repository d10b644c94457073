/*
 * Keeps the loaded JSON in listResult and posts listResultTask to the activity's handler; the
 * field is written before posting so the task can read it.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 朋友列表返回后（工作线程），交给界面线程处理。
 */
class GoodFriendsResponseListener implements JsonLoadCallback {
	final UserGoodFriendsActivity activity;

	GoodFriendsResponseListener(UserGoodFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.listResult = json;
		activity.handler.post(activity.listResultTask);
	}
}
