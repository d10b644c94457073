package selnotia.pindao;

import android.view.View;

/**
 * 搜索失败后点刷新：再取一次。
 */
class RefreshListener2 implements View.OnClickListener {
	final DGCPindaoSearchActivity activity;

	RefreshListener2(DGCPindaoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadMore();
	}
}
