/*
 * Handles the replies to the post-visitors request for LbbsPostVisitorsActivity by writing the
 * activity's fields directly. onRequestStart clears the result view and shows either the full
 * loading view or the footer spinner. onParse keeps the raw JSON in jsonData. onResult adds the
 * parsed visitors to the activity's list, calls groupByDate, builds a new adapter and moves the
 * paging state. pageIndex decides first-page versus later-page handling in both callbacks, so it
 * must not change between them.
 */
package selnotia.lbbs;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.image.ImageDrawable;
import selnotia.pindao.VisitorItem;

import java.util.ArrayList;

/**
 * post_visitors_url 的结果：访客接到列表后面，按今天、昨天、更早分组显示。
 */
class VisitorsResponseListener implements HttpRequester.RequestListener {

    final LbbsPostVisitorsActivity activity;

    VisitorsResponseListener(LbbsPostVisitorsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestStart() {
        activity.loadResultView.setVisibility(View.GONE);
        // pageIndex 0 is the first page, which has no list yet, so the whole-screen loading view
        // is shown; any other value, including -2, uses the footer.
        if (activity.pageIndex == 0)
            activity.loadingView.setVisibility(View.VISIBLE);
        else
            activity.loadingStatus.showLoading();
    }

    @Override
    public boolean onParse(JSONObject json) {
        activity.jsonData = json;
        return true;
    }

    @Override
    public boolean onResult(JSONObject json) {
        // These flags are cleared before the error check, so a failed reply also lets the next
        // request start.
        activity.loadingMore = false;
        activity.refreshing = false;
        activity.loadingView.setVisibility(View.GONE);

        // On a failed first page the message goes in retInfoView. On a later page it goes in the
        // footer and pageIndex stays the same, so the next load asks for that page again.
        if (json == null || !json.optBoolean("ret")) {
            String msg = json != null ? "原因：" + json.optString("msg") : "";
            if (activity.pageIndex == 0) {
                activity.retInfoView.setText("无法获取浏览记录！" + msg);
                activity.loadResultView.setVisibility(View.VISIBLE);
                activity.loadingStatus.hideStatus();
            } else {
                activity.loadingStatus.showError(msg);
            }
            return true;
        }

        // The list is created only once and each reply adds to it, so it grows page by page.
        if (activity.visitors == null)
            activity.visitors = new ArrayList<VisitorItem>();
        JSONArray list = json.optJSONArray("list");
        int n = list == null ? 0 : list.length();
        for (int i = 0; i < n; i++) {
            JSONObject o = list.optJSONObject(i);
            VisitorItem item = new VisitorItem();
            item.uid = o.optString("uid");
            item.name = o.optString("name");
            // A missing tx_id becomes "0", and this value is also the key passed to the avatar
            // loader.
            item.txId = o.optString("tx_id", "0");
            item.saveTime = o.optLong("save_time");
            item.distance = o.optLong("distance");
            item.defaultAvatar = activity.defaultAvatar;
            // The avatar loads asynchronously, and GroupAvatarCallback receives the item and the
            // list view for when the image arrives.
            item.avatar = new ImageDrawable(activity.avatarLoader.getRoundImageAsync(item.txId,
                    new GroupAvatarCallback(item, activity.listView)));
            activity.visitors.add(item);
        }

        activity.groupByDate();
        // A new adapter over all of visitorGroups is set on every page, so the list shows
        // everything loaded so far.
        activity.adapter = new DtListAdapter(activity, activity.visitorGroups, activity.screenUtil);
        activity.listView.setAdapter(activity.adapter);
        activity.setDividerHeight(1);

        // A full page means more may follow. With pageLength 20, a reply of 20 items moves to the
        // next page and shows "load more", while a reply of 13 sets pageIndex to -2 and shows "no
        // more".
        activity.hasMore = n >= activity.pageLength;
        if (activity.hasMore) {
            activity.pageIndex++;
            activity.loadingStatus.showLoadMore();
        } else {
            activity.pageIndex = -2;
            activity.loadingStatus.showNoMore();
        }
        return true;
    }
}
