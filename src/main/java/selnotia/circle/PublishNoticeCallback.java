/*
 * Keeps the publish reply in publishResult and posts publishResultTask to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * set_circle_notice_url 的回复：存下后交给界面线程的 publishResultTask。
 */
class PublishNoticeCallback implements JsonLoadCallback {
    final CircleNoticeActivity activity;

    PublishNoticeCallback(CircleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Stored before the post so publishResultTask sees this reply.
        activity.publishResult = json;
        activity.handler.post(activity.publishResultTask);
    }
}
