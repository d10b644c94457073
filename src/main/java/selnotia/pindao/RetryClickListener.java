/*
 * Loads the same page again after a failure. Unlike the refresh actions, it keeps the list as it
 * is.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 取话说频道失败后点重试：再取这一页。
 */
class RetryClickListener implements View.OnClickListener {
	final PindaoJiaHuashuoActivity activity;

	RetryClickListener(PindaoJiaHuashuoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadPage();
	}
}
