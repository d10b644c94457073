/*
 * Click handler that hands sharing the channel with other apps to the post list's shareBbs.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 跨应用分享频道。
 */
class PostListCrossAppShareListener implements View.OnClickListener {
	final LbbsPostListActivity activity;

	PostListCrossAppShareListener(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareBbs();
	}
}
