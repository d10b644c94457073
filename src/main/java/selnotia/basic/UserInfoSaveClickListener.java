/*
 * Save button listener that calls saveInfo, where validation and the in-flight check happen.
 */
package selnotia.basic;

import android.view.View;

class UserInfoSaveClickListener implements View.OnClickListener {
	final UserInfoActivity activity;

	UserInfoSaveClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveInfo();
	}
}
