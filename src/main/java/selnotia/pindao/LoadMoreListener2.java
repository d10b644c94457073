package selnotia.pindao;

import android.view.View;

/**
 * 附近的频道底部的“更多”：取下一页。
 */
class LoadMoreListener2 implements View.OnClickListener {
	final PindaoNearbyListActivity activity;

	LoadMoreListener2(PindaoNearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNextPage();
	}
}
