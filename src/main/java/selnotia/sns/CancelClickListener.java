/*
 * Giving this listener rather than null gives the cancel button a handler that has no action of
 * its own.
 */
package selnotia.sns;

import android.view.View;

/**
 * 未登录提示框的“取消”：对话框自己关闭，这里什么都不做。
 */
class CancelClickListener implements View.OnClickListener {
	final DGCFriendActivity activity;

	CancelClickListener(DGCFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
