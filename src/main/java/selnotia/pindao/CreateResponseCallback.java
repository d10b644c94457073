/*
 * Runs on the request's worker thread. It saves the reply, which may be null, in createResult,
 * then posts resultRunnable to the activity's handler. The field must be set before the post so
 * the runnable reads this reply.
 */
package selnotia.pindao;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 创建频道的回应 {ret, id}（工作线程）：记下，交给界面线程处理。
 */
class CreateResponseCallback implements JsonLoadCallback {
	final PindaoHuashuoCreatorActivity activity;

	CreateResponseCallback(PindaoHuashuoCreatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.createResult = json;
		activity.handler.post(activity.resultRunnable);
	}
}
