package selnotia.koudaits;

import android.view.View;

/**
 * Retry click handler to fetch network data.
 */
class RetryClickListener implements View.OnClickListener {
    final HuashuoShequnMainActivity activity;

    RetryClickListener(HuashuoShequnMainActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onClick(View v) {
            // Clears the lists before refetching, so the new data starts from empty lists.
            activity.clearLists();
            activity.fetchNetData();
        }
    }
