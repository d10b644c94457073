package selnotia.koudaits;

import android.view.View;

/**
 * Refresh button click handler
 */
class NearbyRefreshClickListener implements View.OnClickListener {
    final HuashuoShequnNearbyActivity activity;

    NearbyRefreshClickListener(HuashuoShequnNearbyActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onClick(View v) {
            // The list is reset first; isRefreshing stays false, so listView.onRefreshComplete() is not called.
            activity.resetList();
            activity.loadPage();
        }
    }
