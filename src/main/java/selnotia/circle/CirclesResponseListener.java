/*
 * Passes the list reply to MyCirclesActivity through its response field, then posts the prebuilt
 * uiRefresher to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * user_circles2_url 的回复：存下后交给界面线程的 uiRefresher。
 */
class CirclesResponseListener implements JsonLoadCallback {
    final MyCirclesActivity activity;

    CirclesResponseListener(MyCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Set before the post so uiRefresher reads this reply.
        activity.response = json;
        activity.handler.post(activity.uiRefresher);
    }
}
