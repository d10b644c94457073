/*
 * After a failed load, clicking refresh clears the member list and loads the first page again,
 * using the stored keyword without rereading the search box.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”：重新搜索。
 */
class SetManagerRefreshClickListener implements View.OnClickListener {
	final LbbsMainMemSetManagerActivity activity;

	SetManagerRefreshClickListener(LbbsMainMemSetManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.loadNextPage();
	}
}
