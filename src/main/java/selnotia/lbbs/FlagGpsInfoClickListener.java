/*
 * Shows the location bar's current text in full in a long toast.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.Toast;

/**
 * 点位置栏：完整显示当前位置。
 */
class FlagGpsInfoClickListener implements View.OnClickListener {
	final LbbsFlagPostsActivity activity;

	FlagGpsInfoClickListener(LbbsFlagPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(activity, activity.gpsInfoText.getText(), Toast.LENGTH_LONG).show();
	}
}
