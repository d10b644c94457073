package selnotia.koudaits;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * Pull down to refresh
 */
class PullRefreshListener implements PullToRefreshListView.b {
    final HuashuoShequnNearbyActivity activity;

    PullRefreshListener(HuashuoShequnNearbyActivity activity) {
        this.activity = activity;
    }
        @Override
            public void a() {
            // Set before reloading; NearbyUpdateRunnable reads it to call listView.d(), then
            // clears it.
            activity.isRefreshing = true;
            activity.resetList();
            activity.loadPage();
        }
    }
