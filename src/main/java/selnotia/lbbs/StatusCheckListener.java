/*
 * Keeps a status checkbox effectively read-only: whenever a change makes it differ from
 * statusChecked[index], the listener sets it back to that value.
 */
package selnotia.lbbs;

import android.widget.CompoundButton;

/**
 * 查看页的状态框只显示频道的状态：被改动时恢复成频道的值。
 */
class StatusCheckListener implements CompoundButton.OnCheckedChangeListener {
	final LbbsViewActivity activity;
	final int index;

	StatusCheckListener(LbbsViewActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// This check stops endless recursion: setChecked fires the listener again, but the value
		// then matches, so nothing more is set.
		if (checked != activity.statusChecked[index])
			button.setChecked(activity.statusChecked[index]);
	}
}
