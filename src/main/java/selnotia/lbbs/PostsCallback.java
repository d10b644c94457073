/*
 * Stores the post-list JSON in response, then posts refreshRunnable to the activity's handler so
 * the response gets processed.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 帖子列表的回复（工作线程）：存下后交给界面线程。
 */
class PostsCallback implements JsonLoadCallback {
	final LbbsPostListActivity activity;

	PostsCallback(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.refreshRunnable);
	}
}
