/*
 * After a failed member load, clears the items first so loadNextPage starts over instead of
 * appending.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 取道友失败后点刷新：从第一页重取。
 */
class RefreshClickListener implements View.OnClickListener {
	final PindaoMemsActivity activity;

	RefreshClickListener(PindaoMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.clearItems();
		activity.loadNextPage();
	}
}
