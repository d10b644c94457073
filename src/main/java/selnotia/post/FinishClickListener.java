/*
 * Closes the given SelectPinDaoActivity on click and plays the dialog_exit animation, with no
 * enter animation.
 */
package selnotia.post;

import android.view.View;

import selnotia.koudaits.R;

class FinishClickListener implements View.OnClickListener {
	final SelectPinDaoActivity activity;
	
	FinishClickListener(SelectPinDaoActivity activity) {
		this.activity=activity;
	}

	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(0, R.anim.dialog_exit);
	}
}
