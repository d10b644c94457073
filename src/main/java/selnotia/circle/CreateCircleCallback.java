/*
 * Passes the creation reply to CircleCreatorActivity through resultJson and then posts the
 * prebuilt createResultTask to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * new_circle_url 的回复：存下后交给界面线程的 createResultTask。
 */
class CreateCircleCallback implements JsonLoadCallback {
    final CircleCreatorActivity activity;

    CreateCircleCallback(CircleCreatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Assigned before the post so the task reads this reply.
        activity.resultJson = json;
        activity.handler.post(activity.createResultTask);
    }
}
