package selnotia.basic;

/**
 * Shows a message received over UDP on the left, on the main thread.
 */
class UdpMessageRunnable implements Runnable {
	final UdpImActivity activity;
	final String message;

	UdpMessageRunnable(UdpImActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		activity.appendMessage(message, "left");
	}
}
