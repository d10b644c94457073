/*
 * Stores the friends' posts JSON in response, then posts reloadTask to the activity's handler for
 * processing.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 朋友圈帖子的回复（工作线程）：存下后交给界面线程。
 */
class PostsResponseCallback implements JsonLoadCallback {
	final LbbsFriendsPostsActivity activity;

	PostsResponseCallback(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.reloadTask);
	}
}
