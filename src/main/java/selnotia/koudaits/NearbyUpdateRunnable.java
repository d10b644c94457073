package selnotia.koudaits;

import android.view.View;

/**
 * Refresh list after received JSON data
 */
class NearbyUpdateRunnable implements Runnable {
    final HuashuoShequnNearbyActivity activity;

    NearbyUpdateRunnable(HuashuoShequnNearbyActivity activity) {
        this.activity = activity;
    }
        @Override
            public void run() {
            // Parses the stored response before the list is updated.
            activity.parseList(activity.response);
            activity.updateList();

            activity.loadingStatus.hideStatus();
            activity.loadingView.setVisibility(View.GONE);
            activity.loadingMoreView.setVisibility(View.GONE);
            // Clears requesting; listView.onRefreshComplete() is called only after a pull refresh, and
            // isRefreshing is always reset.
            activity.requesting = false;
            if(activity.isRefreshing)
                activity.listView.onRefreshComplete();
            activity.isRefreshing = false;
        }
    }
