/*
 * Stores the loaded JSON on the activity, then posts the activity's refreshTask to its handler so
 * the response is handled there.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 网友/陌生人列表返回后（工作线程），交给界面线程处理。
 */
class FriendsRequestListener implements JsonLoadCallback {
	final UserNetFriendsActivity activity;

	FriendsRequestListener(UserNetFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.refreshTask);
	}
}
