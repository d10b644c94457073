/*
 * Title bar refresh for member search: clears the list and reloads from the first page with the
 * keyword already stored.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：重新搜索。
 */
class TitleClickListener implements View.OnClickListener {
	final LbbsMainMemSetManagerActivity activity;

	TitleClickListener(LbbsMainMemSetManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.loadNextPage();
	}
}
