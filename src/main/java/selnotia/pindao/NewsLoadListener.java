/*
 * HttpRequester listener for PindaoDGCActivity. It hands each entry of the news list to
 * updateItem, saves allItems only if any call reported a change, and then re-sorts.
 */
package selnotia.pindao;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.http.HttpRequester;

/**
 * pindao_news_url 的结果 {ret, list:[{id, news_num, dynamic_num, title, img_id, lng, lat}]}：
 * 记到频道上，名称、图标或位置变了就存下，再排序显示。
 */
class NewsLoadListener implements HttpRequester.RequestListener {
	final PindaoDGCActivity activity;

	NewsLoadListener(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject json) {
		return json != null;
	}

	@Override
	public boolean onResult(JSONObject json) {
		JSONArray list = json == null || !json.optBoolean("ret") ? null : json.optJSONArray("list");
		if (list == null || activity.allItems == null)
			return false;
		boolean changed = false;
		for (int i = 0; i < list.length(); i++) {
			JSONObject news = list.optJSONObject(i);
			// The whole entry is passed along with its id, counts, and title or img_id (null if
			// absent); the last argument is null here.
			changed |= activity.updateItem(news, news.optString("id"), news.optInt("news_num"),
					news.optInt("dynamic_num"), news.optString("title", null), news.optString("img_id", null), null);
		}
		// The changed flag is ORed across entries, so a single change anywhere triggers one save
		// of the whole list.
		if (changed)
			activity.store.updatePindaoList(activity.allItems);
		// Runs whenever a list came back, so new counts reorder the items even when nothing was
		// saved.
		activity.sortAndShow();
		return true;
	}
}
