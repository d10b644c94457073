/*
 * Bottom-tab handler that unbinds every tab except those with index 1 and 3, then activates tab 1.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 底部“帖子”标签：切到第 1 个标签页。
 */
class PostClickListener implements View.OnClickListener {
	final DGCLbbsMainActivity activity;

	PostClickListener(DGCLbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Tabs are matched by their index field, but activation uses array position 1.
		for (DGCLbbsMainActivity.TabItem item : activity.tabItems)
			if (item.index != 1 && item.index != 3)
				item.bindView(null);
		activity.tabItems[1].activate();
	}
}
