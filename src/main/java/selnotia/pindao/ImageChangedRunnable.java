/*
 * Runnable for the UI thread that redraws the list; it does nothing while the list view or its
 * adapter is still unset.
 */
package selnotia.pindao;

import android.widget.BaseAdapter;

/**
 * 图标或数字变了：重画列表。
 */
class ImageChangedRunnable implements Runnable {
	final PindaoDGCActivity activity;

	ImageChangedRunnable(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.listView != null && activity.listView.getAdapter() != null)
			((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
	}
}
