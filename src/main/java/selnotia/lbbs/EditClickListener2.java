package selnotia.lbbs;

import android.view.View;

/**
 * 保存修改。
 */
class EditClickListener2 implements View.OnClickListener {
	final LbbsEditActivity activity;

	EditClickListener2(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitEdit();
	}
}
