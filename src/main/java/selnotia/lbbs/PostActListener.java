/*
 * Handles the result of a favourite (action 0) or a report (any other action) on the viewed post,
 * and shows a toast with the outcome.
 */
package selnotia.lbbs;

import android.widget.Toast;
import org.json.JSONObject;
import selnotia.http.HttpRequester;

/**
 * 收藏、举报的结果：提示，收藏成功记下。
 */
class PostActListener implements HttpRequester.RequestListener {

    final LbbsPostViewActivity activity;
    final int action;

    PostActListener(LbbsPostViewActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public boolean onParse(JSONObject jo) {
        // No background parsing is done; onResult reads the JSON itself.
        return true;
    }

    @Override
    public boolean onResult(JSONObject jo) {
        String what = action == 0 ? "收藏" : "举报";
        // Success needs a non-null response whose ret is true; a missing ret counts as failure.
        if (jo != null && jo.optBoolean("ret")) {
            if (action == 0) {
                // Only a successful favourite is recorded in collectMap, keyed by the post id.
                activity.collectMap.put(activity.postInfo.postId, true);
            }
            Toast.makeText(activity, what + "成功", Toast.LENGTH_SHORT).show();
        } else {
            // When the response is null, the failure toast leaves out the reason.
            Toast.makeText(activity, what + "失败" + (jo != null ? "，原因：" + jo.optString("msg") : ""), Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
