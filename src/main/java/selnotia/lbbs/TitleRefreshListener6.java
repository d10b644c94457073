package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：从头加载。
 */
class TitleRefreshListener6 implements View.OnClickListener {
	final LbbsUserReplyPostsActivity activity;

	TitleRefreshListener6(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetState();
		activity.loadPosts();
	}
}
