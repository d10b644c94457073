package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * quit_circle_url 的回复：存下后交给界面线程的 reloadTask。
 */
class PindaoListAdapter implements JsonLoadCallback {
    final CircleViewActivity activity;

    PindaoListAdapter(CircleViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        activity.quitJson = json;
        activity.handler.post(activity.reloadTask);
    }
}
