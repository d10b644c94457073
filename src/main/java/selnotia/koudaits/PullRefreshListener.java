package selnotia.koudaits;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * Pull down to refresh
 */
class PullRefreshListener implements PullToRefreshListView.OnRefreshListener {
    final HuashuoShequnNearbyActivity activity;

    PullRefreshListener(HuashuoShequnNearbyActivity activity) {
        this.activity = activity;
    }
        @Override
            public void onRefresh() {
            // Set before reloading; NearbyUpdateRunnable reads it to call listView.onRefreshComplete(), then
            // clears it.
            activity.isRefreshing = true;
            activity.resetList();
            activity.loadPage();
        }
    }
