/*
 * Copies the checkbox state into the edit screen's gpsEdit field on every change, so the field
 * always matches the last toggle.
 */
package selnotia.lbbs;

import android.widget.CompoundButton;

/**
 * 勾选后保存时把频道位置改成当前位置。
 */
class GpsCheckListener implements CompoundButton.OnCheckedChangeListener {
	final LbbsEditActivity activity;

	GpsCheckListener(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		activity.gpsEdit = checked;
	}
}
