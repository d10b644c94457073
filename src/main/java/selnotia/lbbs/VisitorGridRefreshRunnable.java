/*
 * Notifies the post's visitor grid adapter that its data changed, so visitors and their avatars
 * redraw.
 */
package selnotia.lbbs;

import android.widget.BaseAdapter;

/**
 * 访客或其头像变了：刷新访客格子。
 */
class VisitorGridRefreshRunnable implements Runnable {

    final LbbsPostViewActivity activity;

    VisitorGridRefreshRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing while the grid or its adapter is still null, for example before the visitor
        // section has been built.
        if (activity.visitorGrid != null && activity.visitorGrid.getAdapter() != null) {
            ((BaseAdapter) activity.visitorGrid.getAdapter()).notifyDataSetChanged();
        }
    }
}
