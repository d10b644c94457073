/*
 * Sends each click to shareHuashuo on the main activity; no state is kept here.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 跨应用分享频道。
 */
class MainCrossAppShareListener implements View.OnClickListener {
	final LbbsMainActivity activity;

	MainCrossAppShareListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareHuashuo();
	}
}
