/*
 * Opens the detail screen for the tapped hot post, using the intent built by
 * LbbsPostViewActivity.intentFor.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点热门话题里的一个帖子：打开帖子详情。
 */
class HotPostItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsHotPostsActivity activity;

	HotPostItemClickListener(LbbsHotPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// List positions count header rows, so the header count is subtracted to get a posts
		// index; with one header, position 1 becomes index 0.
		pos -= activity.listView.getHeaderViewsCount();
		if (activity.posts == null || pos < 0 || pos >= activity.posts.size())
			return;
		PostItem post = activity.posts.get(pos);
		activity.startActivity(LbbsPostViewActivity.intentFor(activity, post));
	}
}
