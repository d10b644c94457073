/*
 * Handles a paged feed request for the nearby feeds activity. onRequestStart picks a loading
 * indicator. onParse turns the JSON list into feed items appended to the activity's list and
 * advances pageNumber. onResult rebuilds the adapter or shows an error, then resets the loading
 * and refresh flags. All three read and write the activity's fields directly, so its paging and
 * refresh state is shared with the activity's other helpers.
 */
package selnotia.koudaits;

import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.image.ImageDrawable;
import selnotia.http.HttpRequester;
import selnotia.log.Logger;
import selnotia.sns.FeedDetailAdapter;
import selnotia.sns.FeedItem;

class FeedsLoadCallback implements HttpRequester.RequestListener {
	final HuashuoNearbyFeedsActivity activity;

	FeedsLoadCallback(HuashuoNearbyFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onParse(JSONObject json) {
		try {
			if (activity.pageNumber == 0) {
			}

			// A null response or a false ret flag stops parsing before any item is added.
			if (json == null || !json.getBoolean("ret")) {
				return false;
			}
			JSONArray carr = json.getJSONArray("list");
			// The list is created only once and then reused, so each page's items are appended
			// after earlier ones.
			if (activity.feedItems == null)
				activity.feedItems = new ArrayList<FeedItem>();

			for (int i = 0; i < carr.length(); i++) {
				JSONObject article = carr.getJSONObject(i);
				FeedItem item = new FeedItem();
				item.feedId = article.getString("feed_id");
				item.userName = article.getString("user_name");
				item.uid = article.getString("uid");
				item.title = article.getString("title");
				item.content = article.getString("content");
				item.locAddr = article.getString("loc_addr");
				item.msg = article.getString("msg");
				item.kindId = article.getString("kind_id");
				// kind and cs are optional, while a missing required key jumps to the outer catch
				// and keeps the items already appended.
				try {
					item.kind = article.getString("kind");
				} catch (Exception e) {
				}
				item.saveTime = article.getLong("save_time");
				item.txId = article.getString("tx_id");
				try {
					item.cs = article.getString("cs");

				} catch (Exception e) {
				}
				// The avatar is requested by tx_id; the callback replaces this drawable when the
				// bitmap arrives.
				item.avatarDrawable = new ImageDrawable(activity.imageManager.loadImage(
						item.txId, new AvatarLoadCallback(this, item)));
				activity.feedItems.add(item);
			}
			// A short page ends paging: with pageSize 20, 12 items set pageNumber to -2, while 20
			// items advance it.
			if (carr.length() < activity.pageSize) {
				activity.pageNumber = -2;
			} else {
				activity.pageNumber++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		try {
			String kind = json.getString("kind");
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {

		try {
			activity.loadingView.setVisibility(View.GONE);
			activity.footerLayout.hideStatus();

			if (json != null && json.getBoolean("ret")) {
				activity.feedAdapter = new FeedDetailAdapter(activity,
						activity.feedItems);
				// Saving and restoring the list state around setAdapter keeps the scroll position
				// when the adapter is replaced.
				Parcelable state = activity.listView.onSaveInstanceState();
				activity.listView.setAdapter(activity.feedAdapter);
				activity.listView.onRestoreInstanceState(state);

				if (activity.feedItems != null
						&& activity.feedItems.size() == activity.pageSize)
					activity.listView.setSelection(1);
			} else {

				activity.footerLayout.hideStatus();

				// A scrolled list reports errors in the footer; at the top, the result view
				// replaces the list instead.
				if (activity.firstVisibleItem > 0) {
					// A not_have flag ends paging by setting pageNumber to -2 instead of showing
					// an error.
					if (json != null && json.optBoolean("not_have")) {
						activity.pageNumber = -2;
					} else {
						String msg = "";
						if (json != null)
							msg = "原因：" + json.optString("msg");

						activity.footerLayout.showError("获取频道动态失败!" + msg);
					}
				} else {
					String msg = "";
					if (json != null)
						msg = "原因：" + json.optString("msg");

					activity.retInfoText.setText("无法获取频道动态！" + msg);
					activity.loadResultView.setVisibility(View.VISIBLE);
					activity.listView.setAdapter(new FeedDetailAdapter(activity,
							null));
				}
			}
		} catch (Exception e) {
			Logger.debug(HuashuoNearbyFeedsActivity.logTag, "" + (e != null ? e.getLocalizedMessage() : "null"));
		}
		// This cleanup also runs after an exception above, clearing isLoaded and ending any
		// pull-to-refresh.
		activity.loadingView.setVisibility(View.GONE);
		activity.isLoaded = false;
		if (activity.refreshing) {
			activity.listView.onRefreshComplete();
		}
		activity.refreshing = false;
		activity.footerLayout.hideStatus();
		return false;
	}

	@Override
	public void onRequestStart() {
		activity.loadResultView.setVisibility(View.GONE);
		activity.loadingView.setVisibility(View.GONE);
		activity.footerLayout.hideStatus();

		// The full-screen loading view is used only at the list top; otherwise the footer shows
		// loading.
		if (activity.firstVisibleItem <= 0) {
			activity.loadingView.setVisibility(View.VISIBLE);
		} else {
			activity.footerLayout.showLoading();
		}
	}


}
