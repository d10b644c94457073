/*
 * Starts LbbsNewPostActivity with the channel's kind_id and its name under "kind"; it is a plain
 * start, so no result comes back to the main activity.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * 在本频道发新帖。
 */
class MainNewPostClickListener implements View.OnClickListener {
	final LbbsMainActivity activity;

	MainNewPostClickListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LbbsNewPostActivity.class);
		intent.putExtra("kind_id", activity.kindId);
		intent.putExtra("kind", activity.kindName);
		activity.startActivity(intent);
	}
}
