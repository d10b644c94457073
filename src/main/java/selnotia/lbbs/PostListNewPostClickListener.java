/*
 * Opens the new-post screen for the post list's channel, passing that activity's kind_id and kind
 * as extras.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * 在本频道发新帖。
 */
class PostListNewPostClickListener implements View.OnClickListener {
	final LbbsPostListActivity activity;

	PostListNewPostClickListener(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LbbsNewPostActivity.class);
		// The channel fields are read when the click happens, not captured at construction.
		intent.putExtra("kind_id", activity.kindId);
		intent.putExtra("kind", activity.kind);
		activity.startActivity(intent);
	}
}
