/*
 * The title bar's action button submits the post by calling submitPost on the new-post activity.
 */
package selnotia.post;

import android.view.View;

/** 发帖。 */
class OpListener implements View.OnClickListener {
	final DFMHNewPostActivity activity;

	OpListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitPost();
	}
}
