/*
 * After a failed load of the channel list, a retry click asks the attention activity to call
 * requestPage again.
 */
package selnotia.post;

import android.view.View;

/**
 * 取话说频道失败后点重试：再取这一页。
 */
class JiaRetryClickListener implements View.OnClickListener {
	final DFMHPindaoJiaAttentionActivity activity;

	JiaRetryClickListener(DFMHPindaoJiaAttentionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestPage();
	}
}
