/*
 * Click handler for one news card: stores its NewsItem as the activity's selectedKind, then sends
 * the net channel delete request with the activity's kindId, the item's id as net_id and net_kind
 * huashuo_pd.
 */
package selnotia.lbbs;

import android.view.View;

import selnotia.koudaits.R;

class CardNetPdDelClickListener implements View.OnClickListener {
    final LbbsMainCardListActivity activity;
    final LbbsNewsActivity.NewsItem newsItem;

    CardNetPdDelClickListener(LbbsMainCardListActivity activity, LbbsNewsActivity.NewsItem newsItem) {
        this.activity = activity;
        this.newsItem = newsItem;
    }

    @Override
    public void onClick(View p1) {
        activity.selectedKind = newsItem;

        activity.netPdDelRequest.request(R.string.bbs_net_pd_del_url
                , new Object[]{"kind_id", activity.kindId,
                    "net_id", newsItem.id,
                    "net_kind", "huashuo_pd"});
    }
}
