/*
 * Fans tab click that unbinds the views of every tab whose index field is not 2 or 3 and then
 * activates the item at array position 2.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 底部“粉丝”标签：切到第 2 个标签页。
 */
class FansClickListener implements View.OnClickListener {
	final DGCLbbsMainActivity activity;

	FansClickListener(DGCLbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		for (DGCLbbsMainActivity.TabItem item : activity.tabItems)
			if (item.index != 2 && item.index != 3)
				item.bindView(null);
		activity.tabItems[2].activate();
	}
}
