package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：重新取频道资料。
 */
class TitleRefreshListener3 implements View.OnClickListener {
	final LbbsEditActivity activity;

	TitleRefreshListener3(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadStarted = false;
		activity.loadInfo();
	}
}
