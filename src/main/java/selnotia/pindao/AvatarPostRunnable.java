/*
 * A Runnable that tells the members page's adapter its data changed, and does nothing while the
 * adapter is still null.
 */
package selnotia.pindao;

/**
 * 头像到了：重画道友列表。
 */
class AvatarPostRunnable implements Runnable {
	final PindaoMemsActivity activity;

	AvatarPostRunnable(PindaoMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}
}
