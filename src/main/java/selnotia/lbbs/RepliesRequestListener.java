/*
 * Handles reply pages in two steps. onParse passes the raw JSON to parseReplies. onResult clears
 * repliesLoading, handles the response and updates the empty-list view.
 */
package selnotia.lbbs;

import org.json.JSONObject;
import selnotia.http.HttpRequester;

/**
 * 回复分页的结果：后台解析，界面线程刷新列表。
 */
class RepliesRequestListener implements HttpRequester.RequestListener {

    final LbbsPostViewActivity activity;

    RepliesRequestListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public boolean onParse(JSONObject jo) {
        activity.parseReplies(jo);
        return true;
    }

    @Override
    public boolean onResult(JSONObject jo) {
        activity.repliesLoading = false;
        activity.handleRepliesResponse(jo);
        activity.showEmptyList();
        return true;
    }
}
