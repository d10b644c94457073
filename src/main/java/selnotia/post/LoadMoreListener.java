/*
 * The "more" button at the bottom of the list calls requestPage directly, without resetting the
 * list, so the next page is added.
 */
package selnotia.post;

import android.view.View;

/**
 * 列表底部的“更多”：取下一页。
 */
class LoadMoreListener implements View.OnClickListener {
	final DFMHPindaoJiaAttentionActivity activity;

	LoadMoreListener(DFMHPindaoJiaAttentionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestPage();
	}
}
