/*
 * Acts as both the network callback and the Runnable it posts. onLoaded stores the JSON and posts
 * this same object to the handler. run then merges the page, clears isLoading, hides the loading
 * view and runs loadMsgsTask.
 */
package selnotia.circle;

import android.view.View;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * get_circle_msgs_url 的回复：在界面线程先把这一页并入列表，再由 loadMsgsTask 显示。
 */
class MsgsLoadCallback implements JsonLoadCallback, Runnable {
    final CircleMsgActivity activity;

    MsgsLoadCallback(CircleMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        activity.msgsResult = json;
        activity.handler.post(this);
    }

    @Override
    public void run() {
        activity.handleMsgsResult();
        activity.isLoading = false;
        activity.loadingView.setVisibility(View.GONE);
        // Called directly rather than posted, so the display happens right after the merge in the
        // same pass.
        activity.loadMsgsTask.run();
    }
}
