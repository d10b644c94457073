/*
 * Runs on the handler's thread after CreateResponseCallback posts it. It clears submitting and
 * hides loadingLayout before handleCreateResult reads createResult, so the flag and spinner are
 * reset whatever the reply holds.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 界面线程里处理创建的结果。
 */
class CreatorRunnable implements Runnable {
	final PindaoHuashuoCreatorActivity activity;

	CreatorRunnable(PindaoHuashuoCreatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.submitting = false;
		activity.loadingLayout.setVisibility(View.GONE);
		activity.handleCreateResult();
	}
}
