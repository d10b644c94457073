package selnotia.pindao;

import android.view.View;

/**
 * 搜索结果底部的“更多”：取下一页。
 */
class LoadMoreListener3 implements View.OnClickListener {
	final DGCPindaoSearchActivity activity;

	LoadMoreListener3(DGCPindaoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadMore();
	}
}
