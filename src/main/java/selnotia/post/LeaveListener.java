/*
 * Leaving without saving: clearDraft runs before finish, so the old draft is already deleted when
 * the post screen closes.
 */
package selnotia.post;

import android.view.View;

/** 不存草稿，删掉旧草稿后离开。 */
class LeaveListener implements View.OnClickListener {
	final DFMHNewPostActivity activity;

	LeaveListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.clearDraft();
		activity.finish();
	}
}
