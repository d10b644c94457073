/*
 * Loads paged feeds for LbbsUserFeedsActivity with pull-to-refresh. The refreshing flag suppresses
 * the full loading view at start and triggers onRefreshComplete when the result arrives. onParse
 * keeps the raw reply in jsonData. Items are appended to feeds, which resetAdapter creates when
 * null, and notifyAdapterChanged redraws. pageIndex counts pages and becomes -2 at the end.
 */
package selnotia.lbbs;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.image.ImageDrawable;
import selnotia.sns.FeedItem;

/**
 * userfeeds_src_url 的结果：动态逐页接到列表后面，不足一页即到末尾。
 */
class FeedsResponseListener implements HttpRequester.RequestListener {
	final LbbsUserFeedsActivity activity;

	FeedsResponseListener(LbbsUserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		activity.loadResultView.setVisibility(View.GONE);
		// The footer spinner shows on every request, and the full-screen view shows only for a
		// non-pull first page.
		if (activity.pageIndex == 0 && !activity.refreshing)
			activity.loadingView.setVisibility(View.VISIBLE);
		activity.loadingStatus.showLoading();
	}

	@Override
	public boolean onParse(JSONObject json) {
		activity.jsonData = json;
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		activity.loadingView.setVisibility(View.GONE);
		if (activity.refreshing)
			activity.listView.onRefreshComplete();
		// refreshing is cleared on success and failure alike, so the next ordinary first-page load
		// shows the loading view again.
		activity.refreshing = false;

		if (json == null || !json.optBoolean("ret")) {
			String msg = json != null ? json.optString("msg") : "";
			// A failed reply that has not_have set is treated as the end of the list on any page,
			// not as an error.
			if (json != null && json.optBoolean("not_have")) {
				activity.pageIndex = -2;
				activity.loadingStatus.showNoMore();
			} else if (activity.pageIndex == 0) {
				activity.retInfoView.setText("无法获取动态！原因：" + msg);
				activity.loadResultView.setVisibility(View.VISIBLE);
				activity.loadingStatus.hideStatus();
			} else {
				activity.loadingStatus.showError(msg);
			}
			return false;
		}

		if (activity.feeds == null)
			activity.resetAdapter();
		JSONArray list = json.optJSONArray("list");
		int n = list == null ? 0 : list.length();
		for (int i = 0; i < n; i++) {
			JSONObject o = list.optJSONObject(i);
			FeedItem feed = new FeedItem();
			feed.feedId = o.optString("feed_id");
			feed.userName = o.optString("user_name");
			feed.uid = o.optString("uid");
			feed.title = o.optString("title");
			feed.content = o.optString("content");
			feed.locAddr = o.optString("loc_addr");
			feed.msg = o.optString("msg");
			feed.kindId = o.optString("kind_id");
			feed.saveTime = o.optLong("save_time");
			feed.txId = o.optString("tx_id", "0");
			feed.cs = o.optString("cs", null);
			if (!feed.txId.equals("0"))
				feed.avatarDrawable = new ImageDrawable(activity.avatarLoader.getRoundImageAsync(feed.txId,
						new AdapterFeedAvatarCallback(feed, activity.feedAdapter)));
			activity.feeds.add(feed);
		}
		activity.notifyAdapterChanged();

		// Example with pageLength 10: ten items move pageIndex from 2 to 3 and offer more, while
		// four items set -2 and show no more.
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
