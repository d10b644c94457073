package selnotia.fromzjtxpost.activity;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.DGCViewActivity;

/**
 * Replaces this screen with DGCViewActivity.
 */
class ThemeDetailClickListener implements android.view.View.OnClickListener {
    final ThemeActivity activity;
    ThemeDetailClickListener(ThemeActivity a){
        activity=a;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity,DGCViewActivity.class);
        // This screen finishes before the new one starts, so it is not left on the back stack.
        activity.finish();
        activity.startActivityWithoutAnim(intent);
    }
}
