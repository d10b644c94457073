/*
 * Loads the whole linked-channel tab for LbbsMainActivity in one request: onRequestStart shows the
 * spinner, and onResult resets the loading state, builds a fresh newsList of NewsItem rows and
 * installs a new NewsAdapter together with the alternate item click listener. Each row records
 * whether pindaoDb already holds that channel and whether its delete mark should show. Icons load
 * asynchronously through bitmapCache with a callback bound to each row.
 */
package selnotia.lbbs;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.http.HttpRequester;

import java.util.ArrayList;

/**
 * 关联频道标签页（bbs_net_pd_url）：一次取全；管理者的每行带删除标记。
 */
class NetPdRequestListener implements HttpRequester.RequestListener {
	final LbbsMainActivity activity;

	NetPdRequestListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
		activity.loadResultView.setVisibility(View.GONE);
		activity.loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onParse(JSONObject json) {
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		activity.loadingView.setVisibility(View.GONE);
		activity.loadingLayout.hideStatus();
		activity.loading = false;
		activity.moreLoading = false;
		// This tab has a single page, so pageIndex is set to -2, the end value the paged listeners
		// also use, even when the request fails.
		activity.pageIndex = -2;

		if (json == null || !json.optBoolean("ret")) {
			String msg = json != null ? "原因：" + json.optString("msg") : "";
			activity.retInfoView.setText("获取关联频道失败!" + msg);
			activity.loadResultView.setVisibility(View.VISIBLE);
			return false;
		}

		// Delete marks are shown only when the activity's isManager flag is set and isLoginUser
		// returns true.
		boolean canDelete = activity.isManager && activity.isLoginUser();
		// A new list replaces the old one on each load, so reloading never appends to the earlier
		// rows.
		activity.newsList = new ArrayList<LbbsNewsActivity.NewsItem>();
		JSONArray list = json.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			LbbsNewsActivity.NewsItem item = new LbbsNewsActivity.NewsItem();
			item.id = o.optString("id");
			item.kind = o.optString("kind");
			item.imgId = o.optString("img_id", "0");
			item.desc = o.optString("desc");
			item.distance = o.optInt("distance");
			// checked is true when pindaoDb holds this channel under huashuo_pd.
			item.checked = activity.pindaoDb.indexOfItem(item.id, "huashuo_pd") >= 0;
			item.showClose = canDelete;
			// An img_id of "0", which is also the default, skips the icon load; otherwise
			// NewsIconCallback is bound to this row.
			if (!item.imgId.equals("0"))
				activity.bitmapCache.loadImage(item.imgId, activity.new NewsIconCallback(item));
			activity.newsList.add(item);
		}

		// A new adapter is built on each success rather than notifying the old one, since newsList
		// itself is a new object.
		activity.newsAdapter = new LbbsNewsActivity.NewsAdapter(activity, activity.newsList,
				activity.defaultDrawable, activity.pindaoDb);
		activity.listView.setAdapter(activity.newsAdapter);
		activity.listView.setOnItemClickListener(activity.altItemClickListener);
		return true;
	}
}
