/*
 * The footer's click calls loadPage on the held activity, and that method picks which page comes
 * next.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 列表底部的“更多”：取下一页。
 */
class LoadMoreListener implements View.OnClickListener {
	final PindaoJiaHuashuoActivity activity;

	LoadMoreListener(PindaoJiaHuashuoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadPage();
	}
}
