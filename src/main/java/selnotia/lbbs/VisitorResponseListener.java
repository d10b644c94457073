/*
 * Handles one page of the channel visitor request. onRequestStart shows the full-screen loading
 * view for the first page and the footer status otherwise, and onParse keeps the raw JSON in
 * responseJson. onResult builds VisitorItem objects from the "list" array and appends them to
 * visitorList. It then groups all visitors by date, sets a new adapter, and either moves pageIndex
 * forward after a full page or sets it to -2 after a short one.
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
 * bbs_index_visitor_url 的结果：访客接到列表后面，按今天、昨天、更早分组显示。
 */
class VisitorResponseListener implements HttpRequester.RequestListener {
	final LbbsMainVisitorsActivity activity;

	VisitorResponseListener(LbbsMainVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		activity.loading = true;
		activity.loadResultView.setVisibility(View.GONE);
		// pageIndex 0 means nothing is listed yet, so the full loading view is shown instead of
		// the footer status.
		if (activity.pageIndex == 0)
			activity.loadingView.setVisibility(View.VISIBLE);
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
		activity.loadingView.setVisibility(View.GONE);

		// A null response or ret false is a failure. The first page shows the error view with the
		// server's msg; later pages report it in the footer and keep the rows already loaded.
		if (json == null || !json.optBoolean("ret")) {
			String msg = json != null ? "原因：" + json.optString("msg") : "";
			if (activity.pageIndex == 0) {
				activity.retInfoText.setText("无法获取访客列表！" + msg);
				activity.loadResultView.setVisibility(View.VISIBLE);
				activity.loadingStatus.hideStatus();
			} else {
				activity.loadingStatus.showError(msg);
			}
			return false;
		}

		if (activity.visitorList == null)
			activity.visitorList = new ArrayList<VisitorItem>();
		JSONArray list = json.optJSONArray("list");
		int n = list == null ? 0 : list.length();
		for (int i = 0; i < n; i++) {
			JSONObject o = list.optJSONObject(i);
			VisitorItem item = new VisitorItem();
			item.uid = o.optString("uid");
			item.name = o.optString("name");
			// A missing tx_id defaults to "0", in which case no avatar is requested and the
			// default image stays.
			item.txId = o.optString("tx_id", "0");
			item.saveTime = o.optLong("save_time");
			item.distance = o.optLong("distance");
			item.defaultAvatar = activity.defaultImage;
			if (!item.txId.equals("0"))
				item.avatar = new ImageDrawable(activity.imageLoader.getRoundImageAsync(item.txId,
						new GroupAvatarCallback(item, activity.listView)));
			activity.visitorList.add(item);
		}

		// Every page regroups the whole accumulated list and replaces the adapter, so groups stay
		// correct as items are added.
		activity.groupByDate();
		activity.adapter = new DtListAdapter(activity, activity.groupedVisitors, activity.displayUtil);
		activity.listView.setAdapter(activity.adapter);

		// Example with pageSize 20: 20 items move pageIndex from 1 to 2 and show load more; 12
		// items set it to -2 and show no more.
		if (n < activity.pageSize) {
			activity.pageIndex = -2;
			activity.loadingStatus.showNoMore();
		} else {
			activity.pageIndex++;
			activity.loadingStatus.showLoadMore();
		}
		return true;
	}
}
