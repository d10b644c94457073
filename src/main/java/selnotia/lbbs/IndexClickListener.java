/*
 * Unbinds the views of every tab except indexes 0 and 3 by passing null, then activates the tab in
 * array slot 0.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 底部“首页”标签：切到第 0 个标签页。
 */
class IndexClickListener implements View.OnClickListener {
	final DGCLbbsMainActivity activity;

	IndexClickListener(DGCLbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		for (DGCLbbsMainActivity.TabItem item : activity.tabItems)
			if (item.index != 0 && item.index != 3)
				item.bindView(null);
		activity.tabItems[0].activate();
	}
}
