/*
 * Receives the post-save reply on a worker thread, stores it as result, clears submitting and
 * posts resultRunnable so the result is shown on the UI thread.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 保存帖子的结果（后台线程），交给界面线程显示。
 */
class EditResponseHandler implements JsonLoadCallback {

    final LbbsPostEditActivity activity;

    EditResponseHandler(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject jo) {
        activity.result = jo;
        activity.submitting = false;
        activity.handler.post(activity.resultRunnable);
    }
}
