/*
 * Passes the delete reply to CircleNoticeActivity through deleteResult, then posts the prebuilt
 * deleteResultTask to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * del_circle_notice_url 的回复：存下后交给界面线程的 deleteResultTask。
 */
class DeleteNoticeCallback implements JsonLoadCallback {
    final CircleNoticeActivity activity;

    DeleteNoticeCallback(CircleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Set before the post so the task reads this reply.
        activity.deleteResult = json;
        activity.handler.post(activity.deleteResultTask);
    }
}
