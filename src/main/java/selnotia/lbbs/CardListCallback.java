/*
 * Handles the reply to a channel card-list request for the activity passed in, and all of its
 * state lives on that activity. onParse stores the posts, feeds, visitors and kinds on the
 * activity and writes the reply to the local cache once. onResult reads those lists to lay out
 * each section, or shows an error text. onRequestStart shows the loading view and hides any
 * earlier result message.
 */
package selnotia.lbbs;

import android.util.Log;
import android.view.View;

import selnotia.http.HttpRequester;
import selnotia.log.ListViewUtil;
import selnotia.log.Logger;
import selnotia.koudaits.R;

import org.json.JSONObject;

class CardListCallback implements HttpRequester.RequestListener {

    final LbbsMainCardListActivity activity;

    CardListCallback(LbbsMainCardListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onResult(JSONObject json) {

        // The info widget is refreshed before the "ret" check, so it updates on failure too.
        activity.setBbsInfoWidget();

        activity.loadingView.setVisibility(View.GONE);
        activity.loadResultView.setVisibility(View.GONE);
        // The content body becomes visible on every path, including failure and exceptions, while
        // the loading view is hidden.
        activity.contentBody.setVisibility(View.VISIBLE);

        try {
            if (json != null && json.getBoolean("ret")) {

                // The channel-kind area shows only for a non-empty kindItems list; a null list
                // counts as empty.
                if(activity.kindItems!=null&&activity.kindItems.size()>0)
                    activity.netPdArea.setVisibility(View.VISIBLE);
                else
                    activity.netPdArea.setVisibility(View.GONE);

                activity.layoutPdGrid();

                if(activity.feeds!=null&&activity.feeds.size()>0)
                    activity.feedTipsArea.setVisibility(View.VISIBLE);
                else
                    activity.feedTipsArea.setVisibility(View.GONE);

                // A new adapter is built over activity.feeds on each reply, and the height call
                // comes after setAdapter so it works on the new rows.
                activity.feedListView.setAdapter(activity.new FeedListAdapter(activity, activity.feeds));
                ListViewUtil.setListViewHeight(activity.feedListView);
                activity.feedListView.setOnItemClickListener(activity.feedClickListener);

                if(activity.posts!=null&&activity.posts.size()>0)
                    activity.postTipsArea.setVisibility(View.VISIBLE);
                else
                    activity.postTipsArea.setVisibility(View.GONE);

                activity.postListView.setAdapter(activity.new PostListAdapter(activity, activity.posts));
                ListViewUtil.setListViewHeight(activity.postListView);

                activity.layoutVisitorGrid();

            } else {
                activity.loadingView.setVisibility(View.GONE);

                // With a null reply the reason suffix stays empty and only the fixed message
                // shows; otherwise the server's "msg" is appended after the reason prefix.
                String u = "";

                if (json != null)
                    u = "原因：" + json.getString("msg");

                activity.retInfoView.setText("无法获取频道资料." + u);
                activity.loadResultView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // A reply without "ret", or a failed reply without "msg", throws JSONException and
            // lands here, so the fixed message shows with no reason.
            activity.loadingView.setVisibility(View.GONE);
            activity.retInfoView.setText("无法获取频道资料.");
            activity.loadResultView.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
        
        return false;
    }

    @Override
    public boolean onParse(JSONObject json) {
        Logger.log(LbbsMainCardListActivity.logTag, "ret-json:" + json);

        if (json != null) {
            try {

                // Only a true "ret" triggers parsing, and the four parse calls fill the lists that
                // onResult reads.
                if (json.getBoolean("ret")) {
                    activity.parsePosts(json);
                    activity.parseFeeds(json);
                    activity.parseVisitors(json);
                    activity.parseKinds(json);

                    activity.bbsInfo = json;
                    // bbsInfo is the reply object itself, so "cached" is added to the reply before
                    // it is stored; a reply read back from the cache carries the flag and is not
                    // written again. The cache key is the pindao_info_kv_ string followed by
                    // kindId.
                    if (activity.bbsInfo != null && !activity.bbsInfo.has("cached")) {
                        activity.bbsInfo.put("cached", true);
                        boolean retState = activity.localCache.put(activity.getString(R.string.pindao_info_kv_) + activity.kindId,
                                activity.bbsInfo.toString(), "");

                        Log.e(LbbsMainCardListActivity.logTag, "pjson-save-cache:" + retState);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void onRequestStart() {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.loadResultView.setVisibility(View.GONE);
    }

}
