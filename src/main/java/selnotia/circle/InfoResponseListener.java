/*
 * Passes the reply to CircleInfoViewActivity through its circleInfo field, then posts the prebuilt
 * infoResultTask to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * circle_info_url 的回复：存下后交给界面线程的 infoResultTask。
 */
class InfoResponseListener implements JsonLoadCallback {
    final CircleInfoViewActivity activity;

    InfoResponseListener(CircleInfoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Assigned before the post so the task reads this reply.
        activity.circleInfo = json;
        activity.handler.post(activity.infoResultTask);
    }
}
