/*
 * Only logs that login was skipped. It changes no state, so the follow flow goes on as before.
 */
package selnotia.post;

import android.view.View;

import selnotia.log.Logger;

/**
 * “建议您先登录”里点取消：对话框自己关掉，不登录也能继续关注频道。
 */
class CancelLoginListener implements View.OnClickListener {
	final DFMHPindaoJiaAttentionActivity activity;

	CancelLoginListener(DFMHPindaoJiaAttentionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Logger.log(activity.logTag, "login skipped");
	}
}
