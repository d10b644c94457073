/*
 * Each retry tap calls fetchNetData on the card list. The listener keeps no state besides the
 * activity.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”：重新取频道资料。
 */
class CardListRefreshClickListener implements View.OnClickListener {
	final LbbsMainCardListActivity activity;

	CardListRefreshClickListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.fetchNetData();
	}
}
