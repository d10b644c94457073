/*
 * Stores the user-posts JSON on the activity, then posts updateTask to its handler.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 用户帖子列表的回复（工作线程）：存下后交给界面线程。
 */
class PostListCallback implements JsonLoadCallback {
	final LbbsUserPostsActivity activity;

	PostListCallback(LbbsUserPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		// The response is stored first, so updateTask sees it.
		activity.response = json;
		activity.handler.post(activity.updateTask);
	}
}
