/*
 * Calls requestPage on footer clicks, the same method LoadMoreListener uses, so retry and
 * load-more follow one path.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败时点底部状态：重试这一页。
 */
class MainVisitorsFooterRefreshListener implements View.OnClickListener {
	final LbbsMainVisitorsActivity activity;

	MainVisitorsFooterRefreshListener(LbbsMainVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestPage();
	}
}
