/*
 * Stores the user-news JSON on the activity, then posts resultRunnable to the activity's handler.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * bbs_user_news_url 的回复（工作线程）：存下后交给界面线程。
 */
class NewsResponseHandler implements JsonLoadCallback {
	final LbbsNewsActivity activity;

	NewsResponseHandler(LbbsNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		// The response is stored first, so resultRunnable finds it when it runs.
		activity.result = json;
		activity.handler.post(activity.resultRunnable);
	}
}
