/*
 * Refreshes the member grid and the manager grid independently. A grid without an adapter is
 * skipped, and each adapter is cast to BaseAdapter.
 */
package selnotia.lbbs;

import android.widget.BaseAdapter;

/**
 * 头像加载完后重画两个格子。
 */
class AvatarUpdateRunnable implements Runnable {
	final LbbsMainMemsActivity activity;

	AvatarUpdateRunnable(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.memGridView.getAdapter() != null)
			((BaseAdapter) activity.memGridView.getAdapter()).notifyDataSetChanged();
		if (activity.managerGridView.getAdapter() != null)
			((BaseAdapter) activity.managerGridView.getAdapter()).notifyDataSetChanged();
	}
}
