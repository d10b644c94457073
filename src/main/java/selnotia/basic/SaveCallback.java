/*
 * Stores the save reply in the activity's result field before posting its runnable, which reads
 * that field.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

class SaveCallback implements JsonLoadCallback {
	final UserAddrInfoActivity activity;

	SaveCallback(UserAddrInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.result = json;
		activity.handler.post(activity.runnable);
	}
}
