/*
 * Opens DGCPindaoSearchActivity, without extras, from the title-bar search button on the
 * channel-add screen.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;

/**
 * 标题栏的搜索：打开频道搜索页。
 */
class SearchListener implements View.OnClickListener {
	final DGCPindaoJiaActivity activity;

	SearchListener(DGCPindaoJiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, DGCPindaoSearchActivity.class));
	}
}
