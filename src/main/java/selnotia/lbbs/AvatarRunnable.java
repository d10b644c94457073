/*
 * Redraws the adapter's rows, and does nothing while no adapter has been set.
 */
package selnotia.lbbs;

/**
 * 头像加载完后重画搜索结果。
 */
class AvatarRunnable implements Runnable {
	final LbbsMainMemSetManagerActivity activity;

	AvatarRunnable(LbbsMainMemSetManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}
}
