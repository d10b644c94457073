/*
 * The title bar's search button launches DGCPindaoSearchActivity from the channel category page
 * with a plain intent that carries no extras.
 */
package selnotia.post;

import android.content.Intent;
import android.view.View;

import selnotia.pindao.DGCPindaoSearchActivity;

/**
 * 标题栏的搜索：打开频道搜索页。
 */
class OnOpClickListener implements View.OnClickListener {
	final DFMHPindaoJiaActivity activity;

	OnOpClickListener(DFMHPindaoJiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, DGCPindaoSearchActivity.class));
	}
}
