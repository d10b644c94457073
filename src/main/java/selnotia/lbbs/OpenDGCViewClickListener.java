/*
 * Click handler on the post view that finishes the current activity and starts DGCViewActivity
 * through the activity's startActivityWithoutAnim helper, so the new screen replaces this one.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.DGCViewActivity;

class OpenDGCViewClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    OpenDGCViewClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, DGCViewActivity.class);
        activity.finish();
        activity.startActivityWithoutAnim(intent);
    }
}
