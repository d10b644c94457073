/*
 * The send button submits the post by calling submitPost on the new-post activity, the same as
 * OpListener.
 */
package selnotia.post;

import android.view.View;

/** 发帖。 */
class SendClickListener implements View.OnClickListener {
	final DFMHNewPostActivity activity;

	SendClickListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitPost();
	}
}
