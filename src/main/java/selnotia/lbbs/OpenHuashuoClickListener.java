/*
 * Click handler on the post list that finishes the current activity and opens HuashuoViewActivity
 * in its place, starting it through startActivityWithoutAnim.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.HuashuoViewActivity;

class OpenHuashuoClickListener implements View.OnClickListener {

    final LbbsPostListActivity activity;

    OpenHuashuoClickListener(LbbsPostListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, HuashuoViewActivity.class);
        activity.finish();
        activity.startActivityWithoutAnim(intent);
    }
}
