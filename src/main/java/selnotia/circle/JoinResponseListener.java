/*
 * Passes the join reply to CircleListActivity through joinResult, then posts the prebuilt joinTask
 * to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * join_circle_url 的回复：存下后交给界面线程的 joinTask。
 */
class JoinResponseListener implements JsonLoadCallback {
    final CircleListActivity activity;

    JoinResponseListener(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Set before the post so joinTask reads this reply.
        activity.joinResult = json;
        activity.handler.post(activity.joinTask);
    }
}
