/*
 * Click handler that finishes the system message activity, returning to the screen beneath it.
 */
package selnotia.sns;

import android.view.View;

/**
 * 标题栏的返回。
 */
class TitleRetListener implements View.OnClickListener {
	final UserSysMsgActivity activity;

	TitleRetListener(UserSysMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
