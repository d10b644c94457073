/*
 * Reuses onBackPressed so edit mode has one exit path; changing that method changes what this tip
 * does.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 点编辑模式的提示：结束编辑，和返回键一样先问是否保存。
 */
class EditTipsListener implements View.OnClickListener {
	final PindaoActivity activity;

	EditTipsListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
