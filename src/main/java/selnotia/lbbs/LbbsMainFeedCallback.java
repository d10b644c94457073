/*
 * Handles the paged feed requests of the main channel screen. onParse appends each listed entry to
 * activity.snsList as a FeedItem, starts its avatar load and advances or ends paging through
 * pageIndex. When the reply also carries "kind", onParse caches it without its list and shows the
 * channel info. onResult rebinds the list while keeping the scroll position, or shows an error
 * that depends on whether items were already shown, and then clears the loading flags.
 * onRequestStart picks a full-screen or a footer loading indicator.
 */
package selnotia.lbbs;

import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.View;

import selnotia.http.HttpRequester;
import selnotia.log.Logger;
import selnotia.koudaits.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.sns.FeedDetailAdapter;
import selnotia.sns.FeedItem;

class LbbsMainFeedCallback implements HttpRequester.RequestListener {
    final LbbsMainActivity activity;

    LbbsMainFeedCallback(LbbsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onResult(JSONObject json) {
        try {
            activity.loadingView.setVisibility(View.GONE);
            activity.loadingLayout.hideStatus();

            if (json != null && json.getBoolean("ret")) {
                activity.feedAdapter = new UserNetFriendAdapter(activity,
                        activity.snsList);
                // The list state is saved before and restored after setAdapter, so replacing the
                // adapter keeps the scroll position.
                Parcelable p = activity.listView.onSaveInstanceState();
                activity.listView.setAdapter(activity.feedAdapter);
                activity.listView.onRestoreInstanceState(p);

            } else {
                activity.loadingLayout.hideStatus();
                // When items are already shown, not_have ends paging quietly with the -2 marker
                // and any other failure shows a footer error. With nothing shown, the full error
                // view appears over an empty FeedDetailAdapter.
                if (activity.lastItemCount > 0) {
                    if (json != null && json.optBoolean("not_have")) {
                        activity.pageIndex = -2;
                    } else {
                        String u = "";

                        if (json != null)
                            u = "原因：" + json.optString("msg");

                        activity.loadingLayout.showError("获取频道动态失败!"+u);
                    }
                } else {
                    // show load fail tips
                    String u = "";

                    if (json != null)
                        u = "原因：" + json.optString("msg");

                    activity.retInfoView
                            .setText("无法获取频道动态！" + u);
                    activity.loadResultView.setVisibility(View.VISIBLE);
                    activity.listView.setAdapter(new FeedDetailAdapter(activity,
                            null));
                }
            }

        } catch (Exception e) {
            // After logging, control falls through to the cleanup below.
            Logger.log(LbbsMainActivity.logTag, ""
                    + (e != null ? e.getLocalizedMessage() : "null"));
        }

        // Reached after success, failure or a caught exception, so the loading flags are reset and
        // the next page can be requested.
        activity.loadingView.setVisibility(View.GONE);
        activity.loading = false;
        activity.moreLoading = false;

        activity.loadingLayout.hideStatus();

        return false;
    }

    @Override
    public boolean onParse(JSONObject json) {
        try {
            if(activity.pageIndex==0) {

            }

            // A reply without "ret" throws JSONException, which is caught below, and nothing is
            // appended.
            if (json != null && json.getBoolean("ret")) {
                JSONArray items = json.getJSONArray("list");
                // The list is created lazily and only appended to here, so pages accumulate across
                // requests.
                if (activity.snsList == null) {
                    activity.snsList = new ArrayList();
                }
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    FeedItem feed = new FeedItem();
                    // Every key read here except "cs" is required. A missing key throws and stops
                    // the loop, keeping the items of this page that were already added and leaving
                    // pageIndex unchanged.
                    feed.feedId = item.getString("feed_id");
                    feed.userName = item.getString("user_name");
                    feed.uid = item.getString("uid");
                    feed.title = item.getString("title");
                    feed.content = item.getString("content");
                    feed.locAddr = item.getString("loc_addr");
                    feed.msg = item.getString("msg");
                    feed.kindId = item.getString("kind_id");
                    feed.saveTime = item.getLong("save_time");

                    feed.txId = item.getString("tx_id");
                    try{
                        // "cs" is optional, and when it is absent feed.cs keeps its default.
                        feed.cs = item.getString("cs");
                    }catch(Exception e){

                    }

                    // The bitmap returned by loadImage is wrapped at once, and the callback is
                    // given this listener and the feed.
                    feed.avatarDrawable = new BitmapDrawable(activity.imageLoader.loadImage(feed.txId,
                            new FeedAvatarCallback(this, feed)));

                    activity.snsList.add(feed);
                }

                // A short page marks the end with -2, and a full page moves on. With pageSize 20,
                // a page of 12 sets -2, and a page of 20 turns index 3 into 4.
                if(items.length()<activity.pageSize){
                    activity.pageIndex = -2;
                }else{
                    activity.pageIndex++;
                }
            }

            String kind = null;
            try {
                // A null reply throws here and goes to the outer catch, so kind stays unset and
                // nothing is cached.
                kind = json.getString("kind");
            } catch (Exception e) {

            }

            if (kind != null) {
                // bbsInfo is the reply object itself, so removing "list" also strips it from the
                // reply. It is cached under the pindao_info_kv_ string followed by kindId.
                activity.bbsInfo = json;

                if (activity.bbsInfo != null)
                    activity.bbsInfo.remove("list");

                if (activity.bbsInfo != null) {
                    activity.cacheStore.put(
                            activity.getString(R.string.pindao_info_kv_)
                                    + activity.kindId,
                            activity.bbsInfo.toString(), "");
                }

                activity.showBbsInfo();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onRequestStart() {
        activity.loadResultView.setVisibility(View.GONE);
        activity.loadingView.setVisibility(View.GONE);

        activity.loadingLayout.hideStatus();

        // The full-screen loader is used only while no items are shown, and later pages use the
        // footer indicator.
        if (activity.lastItemCount <= 0) {
            activity.loadingView.setVisibility(View.VISIBLE);
        } else {
            activity.loadingLayout.showLoading();
        }
    }
}
