/*
 * Calls saveDraft on the activity when run, so the save can be posted to a handler.
 */
package selnotia.post;

/** 把正在编辑的内容存为草稿。 */
class DraftRunnable implements Runnable {
	final DFMHNewPostActivity activity;

	DraftRunnable(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.saveDraft();
	}
}
