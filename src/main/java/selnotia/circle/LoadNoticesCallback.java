/*
 * Keeps a notice reply in listResult and posts reloadTask to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * get_circle_notices_url 的回复：存下后交给界面线程的 reloadTask。
 */
class LoadNoticesCallback implements JsonLoadCallback {
    final CircleNoticeActivity activity;

    LoadNoticesCallback(CircleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Set before posting so reloadTask sees this reply and not a stale one.
        activity.listResult = json;
        activity.handler.post(activity.reloadTask);
    }
}
