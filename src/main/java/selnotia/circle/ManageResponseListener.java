/*
 * Keeps a member-management reply in manageResult and posts manageResultTask to the activity's
 * handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * check_user_url 的回复（成员管理）：存下后交给界面线程的 manageResultTask。
 */
class ManageResponseListener implements JsonLoadCallback {
    final CircleUsersActivity activity;

    ManageResponseListener(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Stored before the post so the task reads this reply.
        activity.manageResult = json;
        activity.handler.post(activity.manageResultTask);
    }
}
