/*
 * When items is null, as on a first or failed load, showLoading becomes false. The flag is set
 * before requestList so that call sees it.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 标题栏的刷新：重取生活频道；已有列表时不盖住整屏。
 */
class OnTitleOpListener implements View.OnClickListener {
	final DGCPindaoLifePdActivity activity;

	OnTitleOpListener(DGCPindaoLifePdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showLoading = activity.items != null;
		activity.requestList();
	}
}
