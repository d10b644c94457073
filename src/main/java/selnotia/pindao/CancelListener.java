/*
 * A click listener that only writes a log line under DGCPindaoJiaActivity.TAG and changes nothing
 * itself.
 */
package selnotia.pindao;

import android.view.View;

import selnotia.log.Logger;

/**
 * “建议您先登录”里点取消：对话框自己关掉，不登录也能继续添加频道。
 */
class CancelListener implements View.OnClickListener {
	final DGCPindaoJiaActivity activity;

	CancelListener(DGCPindaoJiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Logger.log(DGCPindaoJiaActivity.TAG, "login skipped");
	}
}
