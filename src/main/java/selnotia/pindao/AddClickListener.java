/*
 * A click listener that starts PindaoKindSelectActivity from the given PindaoActivity, with no
 * extras in the intent.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;

/**
 * “添加频道”按钮：打开频道类别的选择页。
 */
class AddClickListener implements View.OnClickListener {
	final PindaoActivity activity;

	AddClickListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, PindaoKindSelectActivity.class));
	}
}
