/*
 * Click handler that calls submitEdit on the channel edit activity.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 保存修改。
 */
class EditSubmitClickListener implements View.OnClickListener {
	final LbbsEditActivity activity;

	EditSubmitClickListener(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitEdit();
	}
}
