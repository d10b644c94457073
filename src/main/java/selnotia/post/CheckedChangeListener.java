/*
 * Copies the checkbox state into the activity's anonymous flag each time it changes.
 */
package selnotia.post;

import android.widget.CompoundButton;

/** 匿名发表的勾选。 */
class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final DFMHNewPostActivity activity;

	CheckedChangeListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.anonymous = isChecked;
	}
}
