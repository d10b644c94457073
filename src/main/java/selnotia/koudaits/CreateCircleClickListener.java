package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

/**
 * Navigate to create/join circle page
 */
class CreateCircleClickListener implements View.OnClickListener {
    final HuashuoShequnMainActivity activity;

    CreateCircleClickListener(HuashuoShequnMainActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onClick(View v) {
            // Starts the creator page without passing any extras from this page.
            Intent ii = new Intent(activity, HuashuoShequnCreatorActivity.class);
            activity.startActivity(ii);
        }
    }
