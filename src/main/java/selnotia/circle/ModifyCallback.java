/*
 * Keeps the modify reply in modifyResult and posts modifyResultTask to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * mod_circle_url 的回复：存下后交给界面线程的 modifyResultTask。
 */
class ModifyCallback implements JsonLoadCallback {
    final CircleInfoActivity activity;

    ModifyCallback(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Written before the post so modifyResultTask reads this reply.
        activity.modifyResult = json;
        activity.handler.post(activity.modifyResultTask);
    }
}
