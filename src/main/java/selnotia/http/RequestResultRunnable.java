package selnotia.http;

import org.json.JSONObject;

/**
 * Ends the request on the main thread: hides the progress, parses when not done yet, then gives
 * the result to the listener.
 */
class RequestResultRunnable implements Runnable {
	final HttpRequester requester;
	final HttpRequester.RequestListener listener;
	final JSONObject json;
	final boolean parse;

	RequestResultRunnable(HttpRequester requester, HttpRequester.RequestListener listener,
			JSONObject json, boolean parse) {
		this.requester = requester;
		this.listener = listener;
		this.json = json;
		this.parse = parse;
	}

	@Override
	public void run() {
		requester.running = false;
		requester.hideProgress();
		if (listener != null) {
			if (parse) {
				listener.onParse(json);
			}
			listener.onResult(json);
		}
	}
}
