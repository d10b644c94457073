/*
 * Title bar refresh button: asks the card list activity to fetch its data from the network again.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新按钮。
 */
class TitleOpListener implements View.OnClickListener {
	final LbbsMainCardListActivity activity;

	TitleOpListener(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.fetchNetData();
	}
}
