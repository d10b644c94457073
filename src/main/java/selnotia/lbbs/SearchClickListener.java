/*
 * Takes the trimmed text from the keyword box, clears the current member list, then loads the
 * first page of results for it.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 按输入的关键字重新搜索用户。
 */
class SearchClickListener implements View.OnClickListener {
	final LbbsMainMemSetManagerActivity activity;

	SearchClickListener(LbbsMainMemSetManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.keyword = activity.keyEdit.getText().toString().trim();
		activity.resetList();
		activity.loadNextPage();
	}
}
