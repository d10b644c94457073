/*
 * Title-bar refresh resets the list and reloads. Unlike pull-to-refresh, it does not set
 * listRefreshing.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 推荐频道标题栏的刷新：清空列表，从第一页取起。
 */
class PindaoTjTitleRefreshListener implements View.OnClickListener {
	final PindaoTjActivity activity;

	PindaoTjTitleRefreshListener(PindaoTjActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.loadPage();
	}
}
