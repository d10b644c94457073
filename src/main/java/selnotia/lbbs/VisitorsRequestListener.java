/*
 * Handles one page of the active-user ranking request. onRequestStart shows loadingView2 for the
 * first page and the footer status otherwise, and onParse stores the raw JSON in responseJson.
 * onResult appends a VisitorItem for each "list" entry to activity.visitors, then calls
 * buildGroups and sets a new adapter over visitorGroups. pageIndex moves forward after a full page
 * and becomes -2 after a short page, which marks the end.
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
 * hot_visitors 的结果：按名次接到列表后面，分成 TOP-10、TOP-30 和其余几组显示。
 */
class VisitorsRequestListener implements HttpRequester.RequestListener {
	final LbbsHotVisitorsActivity activity;

	VisitorsRequestListener(LbbsHotVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		activity.loading = true;
		activity.loadResultView.setVisibility(View.GONE);
		// The first page, at pageIndex 0, has no rows to keep, so loadingView2 covers the list.
		if (activity.pageIndex == 0)
			activity.loadingView2.setVisibility(View.VISIBLE);
		else
			activity.loadingStatus.showLoading();
	}

	@Override
	public boolean onParse(JSONObject json) {
		activity.responseJson = json;
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		activity.loading = false;
		activity.loadingView2.setVisibility(View.GONE);

		// A null response or ret false is a failure. The first page shows the "cannot get active
		// users" view with the server's msg; later pages show the error in the footer.
		if (json == null || !json.optBoolean("ret")) {
			String msg = json != null ? "原因：" + json.optString("msg") : "";
			if (activity.pageIndex == 0) {
				activity.retInfo.setText("无法获取活跃用户！" + msg);
				activity.loadResultView.setVisibility(View.VISIBLE);
				activity.loadingStatus.hideStatus();
			} else {
				activity.loadingStatus.showError(msg);
			}
			return false;
		}

		if (activity.visitors == null)
			activity.visitors = new ArrayList<VisitorItem>();
		JSONArray list = json.optJSONArray("list");
		int n = list == null ? 0 : list.length();
		for (int i = 0; i < n; i++) {
			JSONObject o = list.optJSONObject(i);
			VisitorItem item = new VisitorItem();
			item.uid = o.optString("uid");
			item.name = o.optString("name");
			// "0" stands for no avatar: such items keep the placeholder and never start an image
			// load.
			item.txId = o.optString("tx_id", "0");
			item.distance = o.optLong("distance");
			item.saveTime = o.optLong("save_time");
			item.defaultAvatar = activity.placeholder;
			if (!item.txId.equals("0"))
				item.avatar = new ImageDrawable(activity.imageLoader.getRoundImageAsync(item.txId,
						new GroupAvatarCallback(item, activity.listView)));
			activity.visitors.add(item);
		}

		// Grouping runs over the whole accumulated list each time, so entries from earlier pages
		// are regrouped together with the new ones.
		activity.buildGroups();
		activity.visitorAdapter = new DtListAdapter(activity, activity.visitorGroups, activity.displayUtil);
		activity.listView.setAdapter(activity.visitorAdapter);

		// Example with pageLength 30: a page of 30 moves pageIndex up by one; a page of 9 sets it
		// to -2 and shows no more.
		if (n < activity.pageLength) {
			activity.pageIndex = -2;
			activity.loadingStatus.showNoMore();
		} else {
			activity.pageIndex++;
			activity.loadingStatus.showLoadMore();
		}
		return true;
	}
}
