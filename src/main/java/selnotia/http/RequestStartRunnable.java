package selnotia.http;

/**
 * Shows the progress dialog and tells the listener that its request starts, on the main thread.
 */
class RequestStartRunnable implements Runnable {
	final HttpRequester requester;
	final HttpRequester.RequestListener listener;

	RequestStartRunnable(HttpRequester requester, HttpRequester.RequestListener listener) {
		this.requester = requester;
		this.listener = listener;
	}

	@Override
	public void run() {
		requester.showProgress();
		if (listener != null) {
			listener.onRequestStart();
		}
	}
}
