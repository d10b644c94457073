/*
 * The title bar's back button calls onBackPressed, so it takes the same path as the system back
 * key.
 */
package selnotia.post;

import android.view.View;

/**
 * 标题栏的返回：和返回键一样（先广播保存）。
 */
class OnRetClickListener implements View.OnClickListener {
	final DFMHPindaoJiaActivity activity;

	OnRetClickListener(DFMHPindaoJiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
