/*
 * Handles one page of the user-home visitor request. onRequestStart shows the full-screen spinner
 * for the first page and the footer status for later pages, and onParse keeps the raw JSON on the
 * activity. onResult turns the "list" array into VisitorItem objects appended to activity.items.
 * After each successful page it regroups every item, builds a new adapter and updates pageNum: one
 * higher after a full page, or -2 once a short page shows there is nothing more.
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
 * sns_user_home_visitors_url 的结果：访客接到列表后面，按今天、昨天、更早分组显示。
 */
class RequestResultListener implements HttpRequester.RequestListener {
	final LbbsUserHomeVisitorsActivity activity;

	RequestResultListener(LbbsUserHomeVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		activity.loading = true;
		activity.loadResultView.setVisibility(View.GONE);
		// pageNum 0 means the first page, where no list is shown yet, so the spinner covers the
		// screen instead of the footer.
		if (activity.pageNum == 0)
			activity.loadingView.setVisibility(View.VISIBLE);
		else
			activity.loadingLayout.showLoading();
	}

	@Override
	public boolean onParse(JSONObject json) {
		activity.extraJson = json;
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		activity.loading = false;
		activity.loadingView.setVisibility(View.GONE);

		// A null response or ret false is a failure. The first page switches to the error view
		// with the server's msg; later pages show it in the footer and keep the rows already
		// shown.
		if (json == null || !json.optBoolean("ret")) {
			String msg = json != null ? "原因：" + json.optString("msg") : "";
			if (activity.pageNum == 0) {
				activity.retInfoText.setText("无法获取访客列表！" + msg);
				activity.loadResultView.setVisibility(View.VISIBLE);
				activity.loadingLayout.hideStatus();
			} else {
				activity.loadingLayout.showError(msg);
			}
			return false;
		}

		if (activity.items == null)
			activity.items = new ArrayList<VisitorItem>();
		JSONArray list = json.optJSONArray("list");
		int n = list == null ? 0 : list.length();
		for (int i = 0; i < n; i++) {
			JSONObject o = list.optJSONObject(i);
			VisitorItem item = new VisitorItem();
			item.uid = o.optString("uid");
			item.name = o.optString("name");
			// A missing tx_id becomes "0", meaning no avatar: the item keeps the default avatar
			// and no image load starts.
			item.txId = o.optString("tx_id", "0");
			item.saveTime = o.optLong("save_time");
			item.distance = o.optLong("distance");
			item.defaultAvatar = activity.defaultAvatar;
			if (!item.txId.equals("0"))
				item.avatar = new ImageDrawable(activity.avatarFetcher.getRoundImageAsync(item.txId,
						new GroupAvatarCallback(item, activity.listView)));
			activity.items.add(item);
		}

		// All items are regrouped and a fresh adapter is set on each page, not only the new rows.
		activity.groupByDay();
		activity.adapter = new DtListAdapter(activity, activity.groups, activity.displayHelper);
		activity.listView.setAdapter(activity.adapter);

		// Example with pageLength 20: a page of 20 moves pageNum from 0 to 1; a page of 7 sets it
		// to -2 and shows no more.
		if (n < activity.pageLength) {
			activity.pageNum = -2;
			activity.loadingLayout.showNoMore();
		} else {
			activity.pageNum++;
			activity.loadingLayout.showLoadMore();
		}
		return true;
	}
}
