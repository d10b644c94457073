/*
 * HttpRequester listener for news counts on PindaoActivity. onParse accepts any non-null JSON.
 * onResult walks the list, copies counts onto matching huashuo items, lets updateItem fold in
 * titles or images, saves only if something changed, and then refreshes the grid.
 */
package selnotia.pindao;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.log.Logger;

/**
 * pindao_news_url 的结果：{ret, list:[{id, news_num, dynamic_num, title, img_id}]}，
 * 给话说频道记上新帖、动态数，名称或图标变了就存下来。
 */
class NewsCallback implements HttpRequester.RequestListener {
	final PindaoActivity activity;

	NewsCallback(PindaoActivity activity) {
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
		Logger.log(PindaoActivity.logTag, "news:" + json);
		// A missing or false ret, or a missing list, yields null, and the method returns false.
		JSONArray list = json == null || !json.optBoolean("ret") ? null : json.optJSONArray("list");
		if (list == null || activity.items == null)
			return false;
		boolean changed = false;
		for (int i = 0; i < list.length(); i++) {
			JSONObject news = list.optJSONObject(i);
			String id = news.optString("id");
			for (PindaoInfo2 info : activity.items) {
				// Every matching item gets the counts, so repeated ids in items all update. Items
				// of other kinds are skipped.
				if (PindaoInfoParser.isHuashuoKind(info.kind) && id.equals(info.id)) {
					info.newsNum = news.optInt("news_num");
					info.dynamicNum = news.optInt("dynamic_num");
				}
			}
			// updateItem runs for every entry, matched or not, and gets its index i. title and
			// img_id are passed as null when the keys are absent.
			changed |= activity.updateItem(id, i, news.optString("title", null), news.optString("img_id", null));
		}
		if (changed)
			activity.pindaoStore.updatePindaoList(activity.items);
		// Runs even when nothing was saved, because the counts alone may have changed.
		activity.gridItemChangeListener.update(false, false, false);
		return true;
	}
}
