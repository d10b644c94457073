/*
 * Keeps the member-list reply in membersResult and posts membersResultTask to the activity's
 * handler.
 */
package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * circle_users_url 的回复：存下后交给界面线程的 membersResultTask。
 */
class MembersResponseListener implements JsonLoadCallback {
    final CircleUsersActivity activity;

    MembersResponseListener(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        // Assigned before the post so the task reads this reply when it runs.
        activity.membersResult = json;
        activity.handler.post(activity.membersResultTask);
    }
}
