package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新。
 */
class TitleRefreshListener4 implements View.OnClickListener {
	final LbbsUserHomeVisitorsActivity activity;

	TitleRefreshListener4(LbbsUserHomeVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNetData();
	}
}
