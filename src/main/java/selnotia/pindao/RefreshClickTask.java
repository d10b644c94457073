package selnotia.pindao;

import android.view.View;

/**
 * 搜索结果底部的重试：再取这一页。
 */
class RefreshClickTask implements View.OnClickListener {
	final DGCPindaoSearchActivity activity;

	RefreshClickTask(DGCPindaoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadMore();
	}
}
