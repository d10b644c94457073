/*
 * Sends title-bar clicks to fetchData on the posts activity; no state is kept here.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新。
 */
class MainPostsTitleOpListener implements View.OnClickListener {
	final LbbsMainPostsActivity activity;

	MainPostsTitleOpListener(LbbsMainPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.fetchData();
	}
}
