/*
 * Runs off the UI thread. It only stores the reply in loadResult and posts reloadRunnable to the
 * activity's handler, so no view work happens here.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * unchecked_user_url 的回复：存下后交给界面线程的 reloadRunnable。
 */
class UncheckedUsersCallback implements JsonLoadCallback {
    final CircleCheckUserActivity activity;

    UncheckedUsersCallback(CircleCheckUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // The field is written before the post, so it is already set when the runnable is
        // dequeued.
        activity.loadResult = json;
        activity.handler.post(activity.reloadRunnable);
    }
}
