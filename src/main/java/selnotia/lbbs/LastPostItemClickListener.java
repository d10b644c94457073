/*
 * Opens the detail screen for the tapped latest post, using the intent built by
 * LbbsPostViewActivity.intentFor.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点最新互动里的一个帖子：打开帖子详情。
 */
class LastPostItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsLastPostsActivity activity;

	LastPostItemClickListener(LbbsLastPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Subtracting the header count maps a list position to a posts index; header taps and
		// positions past the list return early.
		pos -= activity.listView.getHeaderViewsCount();
		if (activity.posts == null || pos < 0 || pos >= activity.posts.size())
			return;
		PostItem post = activity.posts.get(pos);
		activity.startActivity(LbbsPostViewActivity.intentFor(activity, post));
	}
}
