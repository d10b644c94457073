/*
 * Tells the visitor grid's adapter and the post list's adapter that their data changed, so rows
 * redraw with newly loaded images such as avatars.
 */
package selnotia.lbbs;

import android.widget.BaseAdapter;

/**
 * 头像等图片加载完后，让访客格子和帖子列表重画。
 */
class UiRefreshRunnable implements Runnable {
	final LbbsMainCardListActivity activity;

	UiRefreshRunnable(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A list that has no adapter yet is skipped. The cast requires each adapter to be a
		// BaseAdapter.
		if (activity.visitorGridView.getAdapter() != null)
			((BaseAdapter) activity.visitorGridView.getAdapter()).notifyDataSetChanged();
		if (activity.postListView.getAdapter() != null)
			((BaseAdapter) activity.postListView.getAdapter()).notifyDataSetChanged();
	}
}
