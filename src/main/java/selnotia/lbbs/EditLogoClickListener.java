/*
 * Click on the channel logo that calls showUploadDialog on the edit activity.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点图标：上传新图标。
 */
class EditLogoClickListener implements View.OnClickListener {
	final LbbsEditActivity activity;

	EditLogoClickListener(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showUploadDialog();
	}
}
