/*
 * On click, shows the hot-posts screen's full location label text in a long toast, read at click
 * time.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.Toast;

/**
 * 点位置栏：完整显示当前位置。
 */
class HotGpsInfoClickListener implements View.OnClickListener {
	final LbbsHotPostsActivity activity;

	HotGpsInfoClickListener(LbbsHotPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(activity, activity.gpsInfoText.getText(), Toast.LENGTH_LONG).show();
	}
}
