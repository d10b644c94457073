/*
 * Stores the reply-posting response on the activity, clears its sending flag, then posts
 * replyResultRunnable to the activity's handler.
 */
package selnotia.lbbs;

import org.json.JSONObject;
import selnotia.net.JsonLoadCallback;

/**
 * 发表回复的结果，交给界面线程处理。
 */
class NewReplyCallback implements JsonLoadCallback {

    final LbbsPostViewActivity activity;

    NewReplyCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject jo) {
        activity.replyResult = jo;
        activity.replySending = false;
        activity.handler.post(activity.replyResultRunnable);
    }
}
