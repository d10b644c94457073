/*
 * Serves as both the network callback and the UI-thread task. onLoaded stores the reply in
 * postResult and posts this object, then run clears submitting, hides the loading layout and calls
 * handlePostResult.
 */
package selnotia.post;

import android.view.View;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/** 发帖的返回，交回界面线程处理。 */
class SubmitCallback implements JsonLoadCallback, Runnable {
	final DFMHNewPostActivity activity;

	SubmitCallback(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.postResult = json;
		activity.uiHandler.post(this);
	}

	@Override
	public void run() {
		activity.submitting = false;
		activity.loadingLayout.setVisibility(View.GONE);
		activity.handlePostResult();
	}
}
