/*
 * Passes the reply to MyCardActivity through its cardJson field and then posts the prebuilt
 * cardResultTask to the activity's handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * query_card_info_url 的回复：存下后交给界面线程的 cardResultTask。
 */
class CardResponseListener implements JsonLoadCallback {
    final MyCardActivity activity;

    CardResponseListener(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Assigned before the post so the task finds this reply in cardJson.
        activity.cardJson = json;
        activity.handler.post(activity.cardResultTask);
    }
}
