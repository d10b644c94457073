/*
 * Keeps the quit reply in quitResult and posts quitTask to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * quit_circle_url 的回复：存下后交给界面线程的 quitTask。
 */
class QuitResponseListener implements JsonLoadCallback {
    final CircleInfoViewActivity activity;

    QuitResponseListener(CircleInfoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Written before the post so quitTask reads this reply.
        activity.quitResult = json;
        activity.handler.post(activity.quitTask);
    }
}
