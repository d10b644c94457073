/*
 * Reaches the screen through the adapter's context. If that screen does not implement
 * OnItemActionListener the tap is ignored, and otherwise the screen receives this row's item.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 频道行右边的“×”：交给列表所在的页面处理（如删除关联频道）。
 */
class CloseClickListener implements View.OnClickListener {
	final LbbsNewsActivity.NewsAdapter adapter;
	final LbbsNewsActivity.NewsItem item;

	CloseClickListener(LbbsNewsActivity.NewsAdapter adapter, LbbsNewsActivity.NewsItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		if (adapter.context instanceof LbbsNewsActivity.NewsAdapter.OnItemActionListener)
			((LbbsNewsActivity.NewsAdapter.OnItemActionListener) adapter.context).onItemAction(item);
	}
}
