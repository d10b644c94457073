/*
 * Title-bar refresh that clears loadStarted and then calls loadInfo, like
 * EditRefreshClickListener.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：重新取频道资料。
 */
class EditTitleRefreshListener implements View.OnClickListener {
	final LbbsEditActivity activity;

	EditTitleRefreshListener(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadStarted = false;
		activity.loadInfo();
	}
}
