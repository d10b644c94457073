/*
 * Keeps a list reply in the activity's listResult field and posts refreshTask to the activity's
 * handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * notjoin_circles_url / search_circles_url 的回复：存下后交给界面线程的 refreshTask。
 */
class ListResponseListener implements JsonLoadCallback {
    final CircleListActivity activity;

    ListResponseListener(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Written before the post, so refreshTask reads this reply rather than an older one when
        // it runs.
        activity.listResult = json;
        activity.handler.post(activity.refreshTask);
    }
}
