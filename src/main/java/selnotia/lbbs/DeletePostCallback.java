/*
 * Receives the delete-post reply on a worker thread, stores it, clears deleteSending and posts
 * deleteResultRunnable so the reply is handled on the UI thread.
 */
package selnotia.lbbs;

import org.json.JSONObject;
import selnotia.net.JsonLoadCallback;

/**
 * 删帖的结果，交给界面线程处理。
 */
class DeletePostCallback implements JsonLoadCallback {

    final LbbsPostViewActivity activity;

    DeletePostCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject jo) {
        activity.deleteResult = jo;
        // deleteSending is cleared here on the worker thread, before the UI handles the result.
        activity.deleteSending = false;
        activity.handler.post(activity.deleteResultRunnable);
    }
}
