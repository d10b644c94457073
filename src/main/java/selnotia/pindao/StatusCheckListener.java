/*
 * Each checkbox gets its own listener with a fixed index into statusChecked. The index must lie
 * within that array, or the write throws.
 */
package selnotia.pindao;

import android.widget.CompoundButton;

/**
 * 频道属性的勾选框：记下第 index 个的勾选状态。
 */
class StatusCheckListener implements CompoundButton.OnCheckedChangeListener {
	final PindaoHuashuoCreatorActivity activity;
	final int index;

	StatusCheckListener(PindaoHuashuoCreatorActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.statusChecked[index] = isChecked;
	}
}
