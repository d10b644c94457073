/*
 * saveDraft runs before finish, so the draft is written before the post screen closes.
 */
package selnotia.post;

import android.view.View;

/** 存草稿后离开。 */
class SaveDraftListener implements View.OnClickListener {
	final DFMHNewPostActivity activity;

	SaveDraftListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveDraft();
		activity.finish();
	}
}
