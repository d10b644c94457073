/*
 * Title-bar refresh for life channels clears the list before loadShops, so old rows are not kept.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 生活频道标题栏的刷新：清空后重取。
 */
class ShopRefreshListener implements View.OnClickListener {
	final PindaoJiaLifeFuncActivity activity;

	ShopRefreshListener(PindaoJiaLifeFuncActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.clearList();
		activity.loadShops();
	}
}
