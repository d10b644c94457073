package selnotia.net;

import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.koudaits.R;

/**
 * Stores the server host a host query answers with and passes the answer on to the manager's
 * listener.
 */
class ServicePathRequestListener implements HttpRequester.RequestListener {
	final ServicePathManager manager;

	ServicePathRequestListener(ServicePathManager manager) {
		this.manager = manager;
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject json) {
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		String key = manager.context.getString(R.string.remote_service_path);
		if (json != null && json.optBoolean("ret") && json.has(key)) {
			manager.saveServicePath(json.optString(key), true);
		}
		if (manager.listener != null) {
			manager.listener.onResult(json);
		}
		return false;
	}
}
