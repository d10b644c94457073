/*
 * Saves the address-list reply in the activity's result field, then posts the activity's runnable,
 * which expects that field to be set already.
 */
package selnotia.basic;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

class AddrListCallback implements JsonLoadCallback {
	final UserAddrListActivity activity;

	AddrListCallback(UserAddrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.result = json;
		activity.handler.post(activity.runnable);
	}
}
