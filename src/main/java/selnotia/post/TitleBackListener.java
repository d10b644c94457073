/*
 * The title bar's back button calls onBackPressed, following the same path as the system back key.
 */
package selnotia.post;

import android.view.View;

/**
 * 标题栏的返回。
 */
class TitleBackListener implements View.OnClickListener {
	final DFMHPindaoJiaAttentionActivity activity;

	TitleBackListener(DFMHPindaoJiaAttentionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
