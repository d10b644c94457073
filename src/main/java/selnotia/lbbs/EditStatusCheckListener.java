/*
 * Each status checkbox gets its own listener bound to a fixed index, which writes the check state
 * into statusChecked; index must lie within that array.
 */
package selnotia.lbbs;

import android.widget.CompoundButton;

/**
 * 编辑页的状态框：记下第 index 个标志是否勾选。
 */
class EditStatusCheckListener implements CompoundButton.OnCheckedChangeListener {
	final LbbsEditActivity activity;
	final int index;

	EditStatusCheckListener(LbbsEditActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		activity.statusChecked[index] = checked;
	}
}
