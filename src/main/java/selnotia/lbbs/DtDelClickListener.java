package selnotia.lbbs;

import android.view.View;

import selnotia.koudaits.R;

class DtDelClickListener implements View.OnClickListener {
    final UserListAdapter dtPanel;
    final LbbsNewsActivity.NewsItem newsItem;

    DtDelClickListener(UserListAdapter dtPanel, LbbsNewsActivity.NewsItem newsItem) {
        this.dtPanel = dtPanel;
        this.newsItem = newsItem;
    }

    @Override
    public void onClick(View p1) {
        // selectedKind is set before the request so it names this item when the reply is handled.
        dtPanel.activity.selectedKind = newsItem;

        dtPanel.activity.visitorRequest.request(R.string.bbs_net_pd_del_url
                , new Object[]{"kind_id", dtPanel.activity.kindId,
                    "net_id", newsItem.id,
                    "net_kind", "huashuo_pd"});
    }
}
