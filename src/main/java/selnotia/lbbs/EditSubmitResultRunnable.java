/*
 * UI-thread step after a channel save that clears submitting and hides loadingLayout before
 * onEditResult runs, so both are reset whatever the result is.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 保存结果回到界面线程：允许再次提交并处理结果。
 */
class EditSubmitResultRunnable implements Runnable {
	final LbbsEditActivity activity;

	EditSubmitResultRunnable(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.submitting = false;
		activity.loadingLayout.setVisibility(View.GONE);
		activity.onEditResult();
	}
}
