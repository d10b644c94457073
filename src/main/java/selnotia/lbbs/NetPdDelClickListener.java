/*
 * Sends a delete request for one news item when its control is tapped, marking the activity busy
 * and recording the item first.
 */
package selnotia.lbbs;

import android.view.View;

import selnotia.koudaits.R;

class NetPdDelClickListener implements View.OnClickListener {
    final LbbsMainActivity activity;
    final LbbsNewsActivity.NewsItem newsItem;

    NetPdDelClickListener(LbbsMainActivity activity, LbbsNewsActivity.NewsItem newsItem) {
        this.activity = activity;
        this.newsItem = newsItem;
    }

    @Override
    public void onClick(View p1) {
        // Taps during a pending request are dropped; raising the flag before the request stops a
        // quick double tap from sending two deletes.
        if(activity.loading)return ;
        activity.loading = true;
        activity.selectedNews = newsItem;

        activity.netPdDelTask.request(R.string.bbs_net_pd_del_url
                , new Object[]{"kind_id", activity.kindId,
                    "net_id", newsItem.id,
                    "net_kind", "huashuo_pd"});
    }
}
