/*
 * Loads paged feeds for the user page's feeds tab. onRequestStart marks feedsLoading and shows the
 * full loading view on page 0 or the footer spinner later. onResult clears it and either reports
 * failure or appends parsed FeedItems. The list and adapter are created on the first success and
 * attached to listView only while tabIndex is 1, so another visible tab keeps its adapter. pageNo
 * holds the next page to ask for and becomes -2 once a short page arrives.
 */
package selnotia.lbbs;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.image.ImageDrawable;
import selnotia.sns.FeedDetailAdapter;
import selnotia.sns.FeedItem;

import java.util.ArrayList;

/**
 * 个人主页“动态”标签页（userfeeds_src_url）：动态逐页接到列表后面，不足一页即到末尾。
 */
class FeedsRequestListener implements HttpRequester.RequestListener {
	final LbbsUserPageActivity activity;

	FeedsRequestListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		activity.feedsLoading = true;
		activity.loadResultView.setVisibility(View.GONE);
		if (activity.pageNo == 0)
			activity.loadingView.setVisibility(View.VISIBLE);
		else
			activity.loadingStatusLayout.showLoading();
	}

	@Override
	public boolean onParse(JSONObject json) {
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		activity.feedsLoading = false;
		activity.loadingView.setVisibility(View.GONE);

		// A null reply or a false ret is a failure. On page 0 the message replaces the list area;
		// on later pages only the footer shows it, and pageNo is not advanced.
		if (json == null || !json.optBoolean("ret")) {
			String msg = json != null ? "原因：" + json.optString("msg") : "";
			if (activity.pageNo == 0) {
				activity.retInfoText.setText("无法获取动态！" + msg);
				activity.loadResultView.setVisibility(View.VISIBLE);
				activity.loadingStatusLayout.hideStatus();
			} else {
				activity.loadingStatusLayout.showError(msg);
			}
			return false;
		}

		// The adapter wraps the same feeds list object, so appending to feeds below is what the
		// adapter displays.
		if (activity.feeds == null) {
			activity.feeds = new ArrayList<FeedItem>();
			activity.feedAdapter = new FeedDetailAdapter(activity, activity.feeds);
			if (activity.tabIndex == 1)
				activity.listView.setAdapter(activity.feedAdapter);
		}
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
			// tx_id defaults to "0", and that value means no avatar request is made for the item.
			feed.txId = o.optString("tx_id", "0");
			feed.cs = o.optString("cs", null);
			if (!feed.txId.equals("0"))
				feed.avatarDrawable = new ImageDrawable(activity.imageLoader.getRoundImageAsync(feed.txId,
						new AdapterFeedAvatarCallback(feed, activity.feedAdapter)));
			activity.feeds.add(feed);
		}
		activity.feedAdapter.notifyDataSetChanged();

		// Example with pageSize 20: a full page of 20 moves pageNo from 0 to 1 and offers more,
		// while 7 items set -2 and show the end. A full last page costs one extra request that
		// returns fewer items.
		if (n < activity.pageSize) {
			activity.pageNo = -2;
			activity.loadingStatusLayout.showNoMore();
		} else {
			activity.pageNo++;
			activity.loadingStatusLayout.showLoadMore();
		}
		return true;
	}
}
