/*
 * Switches the parent TabActivity to the tab at index 3. The main activity must be hosted in a
 * TabActivity, or the cast fails.
 */
package selnotia.koudaits;

import android.app.TabActivity;
import android.view.View;

class TabSwitchClickListener implements View.OnClickListener {
	final DGCMainActivity activity;

	TabSwitchClickListener(final DGCMainActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		((TabActivity) activity.getParent()).getTabHost().setCurrentTab(3);
	}
}
