/*
 * Keeps the quit reply in quitJson and posts quitResultTask to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * quit_circle_url 的回复：存下后交给界面线程的 quitResultTask。
 */
class MenuQuitCallback implements JsonLoadCallback {
    final CircleViewActivity activity;

    MenuQuitCallback(CircleViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Set first so quitResultTask reads this reply.
        activity.quitJson = json;
        activity.handler.post(activity.quitResultTask);
    }
}
