/*
 * Click handler on the post view that resets the activity's panels and then closes the open panel,
 * in that order.
 */
package selnotia.lbbs;

import android.view.View;

class PanelCloseClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    PanelCloseClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resetPanels();
        activity.closePanel();
    }
}
