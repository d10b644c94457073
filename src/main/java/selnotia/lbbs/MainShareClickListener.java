/*
 * Sends the click to showShareDialog; the choice between the two ways of sharing is made there,
 * not here.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的分享：选择传送门分享或跨应用分享。
 */
class MainShareClickListener implements View.OnClickListener {
	final LbbsMainActivity activity;

	MainShareClickListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showShareDialog();
	}
}
