/*
 * Runnable that sets up the post view in order. It builds the header, theme info and buttons, then
 * resets the panels before restoring state from the saved Bundle, so the restore applies to
 * freshly reset panels.
 */
package selnotia.lbbs;

import android.os.Bundle;

class PostViewInitRunnable implements Runnable {

    final LbbsPostViewActivity activity;
    final Bundle bundle;

    PostViewInitRunnable(LbbsPostViewActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        activity.initHeader();
        activity.loadThemeInfo();
        activity.initButtons();

        activity.resetPanels();
        activity.restoreFromBundle(bundle);
    }
}
