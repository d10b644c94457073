/*
 * Wraps dismissProgress as a Runnable so the dialog can be closed through a handler post.
 */
package selnotia.basic;

class DismissProgressTask implements Runnable {
	final SelnotiaBaseActivity activity;

	DismissProgressTask(SelnotiaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.dismissProgress();
	}
}
