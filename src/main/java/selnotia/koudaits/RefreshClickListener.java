package selnotia.koudaits;

import android.view.View;

/**
 * Trigger data refresh
 */
class RefreshClickListener implements View.OnClickListener {
    final HuashuoShequnMainActivity activity;

    RefreshClickListener(HuashuoShequnMainActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onClick(View v) {
            // Refetches without clearing the current lists, unlike the retry handler.
            activity.fetchNetData();
        }
    }
