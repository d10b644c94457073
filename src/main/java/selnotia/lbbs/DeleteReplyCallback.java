/*
 * Receives the delete-reply reply on a worker thread, stores it, clears deleteReplySending and
 * posts deleteReplyResultRunnable so the result is handled on the UI thread.
 */
package selnotia.lbbs;

import org.json.JSONObject;
import selnotia.net.JsonLoadCallback;

/**
 * 删除回复的结果，交给界面线程处理。
 */
class DeleteReplyCallback implements JsonLoadCallback {

    final LbbsPostViewActivity activity;

    DeleteReplyCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject jo) {
        activity.deleteReplyResult = jo;
        activity.deleteReplySending = false;
        activity.handler.post(activity.deleteReplyResultRunnable);
    }
}
