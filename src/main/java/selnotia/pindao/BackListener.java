/*
 * Passes the title-bar click to onBackPressed, so the button follows the same path as the system
 * back key.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 标题栏的返回：和返回键一样（先广播保存）。
 */
class BackListener implements View.OnClickListener {
	final DGCPindaoJiaActivity activity;

	BackListener(DGCPindaoJiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
