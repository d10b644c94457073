/*
 * Hands the reply to CircleCheckUserActivity through shared fields: checkResult carries the data,
 * and the prebuilt checkResultRunnable is posted to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * check_user_url 的回复（审核）：存下后交给界面线程的 checkResultRunnable。
 */
class CheckUserCallback implements JsonLoadCallback {
    final CircleCheckUserActivity activity;

    CheckUserCallback(CircleCheckUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Assigned before the post so the runnable reads this reply.
        activity.checkResult = json;
        activity.handler.post(activity.checkResultRunnable);
    }
}
