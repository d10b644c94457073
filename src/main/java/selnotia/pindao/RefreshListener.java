/*
 * Uses the same steps as the retry button: clear the items, then load the next page, which is now
 * the first.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 频道道友标题栏的刷新：清空列表，从第一页取起。
 */
class RefreshListener implements View.OnClickListener {
	final PindaoMemsActivity activity;

	RefreshListener(PindaoMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.clearItems();
		activity.loadNextPage();
	}
}
