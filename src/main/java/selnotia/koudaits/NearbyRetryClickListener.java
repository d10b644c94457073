package selnotia.koudaits;

import android.view.View;

/**
 * Retry button click handler
 */
class NearbyRetryClickListener implements View.OnClickListener {
    final HuashuoShequnNearbyActivity activity;

    NearbyRetryClickListener(HuashuoShequnNearbyActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onClick(View v) {
            // Same steps as the refresh button: reset the list, then load.
            activity.resetList();
            activity.loadPage();
        }
    }
