/*
 * Stores the replied-posts JSON in the activity's response field, then posts refreshRunnable to
 * the activity's handler so the response gets processed.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 参与的话题的回复（工作线程）：存下后交给界面线程。
 */
class PostsRequestCallback implements JsonLoadCallback {
	final LbbsUserReplyPostsActivity activity;

	PostsRequestCallback(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.refreshRunnable);
	}
}
