package selnotia.basic;

import android.view.View;

/**
 * "关闭" of the dialog shown after returning from a share: leaves the share screen.
 */
class CloseShareDialogListener implements View.OnClickListener {
	final UserRegistShareAppActivity activity;

	CloseShareDialogListener(UserRegistShareAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
