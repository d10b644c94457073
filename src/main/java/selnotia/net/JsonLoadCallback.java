package selnotia.net;

import org.json.JSONObject;

/**
 * Answer of an HttpAsyncClient request, called on the request's worker thread. json is null when
 * the server could not be read.
 */
public interface JsonLoadCallback {
	public void onLoaded(JSONObject json);
}
