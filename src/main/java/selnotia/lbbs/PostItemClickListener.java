/*
 * Handles taps on the friends' posts list by opening the post view Intent built by
 * LbbsPostViewActivity.intentFor.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点朋友圈里的一个帖子：打开帖子详情。
 */
class PostItemClickListener implements AdapterView.OnItemClickListener {
	final LbbsFriendsPostsActivity activity;

	PostItemClickListener(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Header rows shift positions, so their count is subtracted; a header tap gives a negative
		// index, which the next check ignores.
		pos -= activity.listView.getHeaderViewsCount();
		if (activity.postList == null || pos < 0 || pos >= activity.postList.size())
			return;
		PostItem post = activity.postList.get(pos);
		activity.startActivity(LbbsPostViewActivity.intentFor(activity, post));
	}
}
