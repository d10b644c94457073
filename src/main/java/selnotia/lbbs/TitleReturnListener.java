/*
 * Title bar back button: finishes the user posts activity, leaving it for the previous screen.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的返回。
 */
class TitleReturnListener implements View.OnClickListener {
	final LbbsUserPostsActivity activity;

	TitleReturnListener(LbbsUserPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
