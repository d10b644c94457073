/*
 * Click handler with an empty body, so the fields being edited stay untouched.
 */
package selnotia.post;

import android.view.View;

/** 继续编辑：只关掉对话框。 */
class ContinueEditListener implements View.OnClickListener {
	final DFMHNewPostActivity activity;

	ContinueEditListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
