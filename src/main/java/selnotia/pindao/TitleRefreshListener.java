/*
 * Clears the channel list and calls loadPage. Unlike pull refresh, it leaves refreshing unset.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 标题栏的刷新：清空列表，从第一页取起。
 */
class TitleRefreshListener implements View.OnClickListener {
	final PindaoJiaHuashuoActivity activity;

	TitleRefreshListener(PindaoJiaHuashuoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.clearList();
		activity.loadPage();
	}
}
