/*
 * A click listener that calls submitCreate again, the same method the create button uses.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 创建失败后点重试：再提交一次。
 */
class CreateRetryListener implements View.OnClickListener {
	final PindaoHuashuoCreatorActivity activity;

	CreateRetryListener(PindaoHuashuoCreatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitCreate();
	}
}
