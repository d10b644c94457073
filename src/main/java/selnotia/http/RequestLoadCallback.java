package selnotia.http;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * Takes the answer on the worker thread, parses it there when async, and hands it to the main
 * thread.
 */
class RequestLoadCallback implements JsonLoadCallback {
	final HttpRequester requester;
	final HttpRequester.RequestListener listener;
	final boolean async;

	RequestLoadCallback(HttpRequester requester, HttpRequester.RequestListener listener, boolean async) {
		this.requester = requester;
		this.listener = listener;
		this.async = async;
	}

	@Override
	public void onLoaded(JSONObject json) {
		if (async && listener != null) {
			listener.onParse(json);
		}
		requester.handler.post(new RequestResultRunnable(requester, listener, json, !async));
	}
}
