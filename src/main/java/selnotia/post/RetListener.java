/*
 * The title bar's back button calls onBackPressed, so it shares the system back key's path.
 */
package selnotia.post;

import android.view.View;

/** 标题栏返回：有内容时先问是否存草稿。 */
class RetListener implements View.OnClickListener {
	final DFMHNewPostActivity activity;

	RetListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
