/*
 * A click listener that calls submitCreate. CreateRetryListener calls the same method, so the
 * first submit and every retry follow one path.
 */
package selnotia.pindao;

import android.view.View;

/**
 * “创建”按钮：检查后提交。
 */
class CreateClickListener implements View.OnClickListener {
	final PindaoHuashuoCreatorActivity activity;

	CreateClickListener(PindaoHuashuoCreatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitCreate();
	}
}
