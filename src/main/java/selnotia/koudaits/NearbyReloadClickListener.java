package selnotia.koudaits;

import android.view.View;

/**
 * Reload data on failure
 */
class NearbyReloadClickListener implements View.OnClickListener {
    final HuashuoShequnNearbyActivity activity;

    NearbyReloadClickListener(HuashuoShequnNearbyActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onClick(View v) {
            // Loads again without resetting the list, unlike the refresh and retry handlers.
            activity.loadPage();
        }
    }
