/*
 * Clicking closes the latest-posts screen by finishing the activity.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的返回。
 */
class LastReturnListener implements View.OnClickListener {
	final LbbsLastPostsActivity activity;

	LastReturnListener(LbbsLastPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
