package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的返回。
 */
class ReturnClickListener2 implements View.OnClickListener {
	final LbbsUserReplyPostsActivity activity;

	ReturnClickListener2(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
