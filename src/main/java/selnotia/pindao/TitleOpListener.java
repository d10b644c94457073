/*
 * Does nothing until a search has set keyword. After that it clears the list and loads the results
 * again.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 标题栏的刷新：按当前关键词从第一页重搜。
 */
class TitleOpListener implements View.OnClickListener {
	final DGCPindaoSearchActivity activity;

	TitleOpListener(DGCPindaoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.keyword == null)
			return;
		activity.clearList();
		activity.loadMore();
	}
}
