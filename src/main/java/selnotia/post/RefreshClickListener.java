/*
 * Retry after a failed post: the loading layout is shown and the result view hidden before
 * submitPost runs again.
 */
package selnotia.post;

import android.view.View;

/** 发表失败后重试。 */
class RefreshClickListener implements View.OnClickListener {
	final DFMHNewPostActivity activity;

	RefreshClickListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadingLayout.setVisibility(View.VISIBLE);
		activity.loadResultView.setVisibility(View.GONE);
		activity.submitPost();
	}
}
