package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新。
 */
class TitleRefreshListener2 implements View.OnClickListener {
	final LbbsMainVisitorsActivity activity;

	TitleRefreshListener2(LbbsMainVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.fetchData();
	}
}
