/*
 * Receives the edit-reply reply on a worker thread, stores it as editResult, clears editSending
 * and posts editResultRunnable so the result is handled on the UI thread.
 */
package selnotia.lbbs;

import org.json.JSONObject;
import selnotia.net.JsonLoadCallback;

/**
 * 编辑回复的结果，交给界面线程处理。
 */
class EditReplyCallback implements JsonLoadCallback {

    final LbbsPostViewActivity activity;

    EditReplyCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject jo) {
        activity.editResult = jo;
        activity.editSending = false;
        activity.handler.post(activity.editResultRunnable);
    }
}
