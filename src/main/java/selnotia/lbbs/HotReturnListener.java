/*
 * Clicking closes the hot-posts screen by finishing the activity.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的返回。
 */
class HotReturnListener implements View.OnClickListener {
	final LbbsHotPostsActivity activity;

	HotReturnListener(LbbsHotPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
