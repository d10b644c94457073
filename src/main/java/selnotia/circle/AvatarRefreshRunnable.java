/*
 * Runnable that makes CircleCheckUserActivity's member adapter redraw its rows.
 */
package selnotia.circle;

/**
 * 申请人头像载入后重画列表。
 */
class AvatarRefreshRunnable implements Runnable {
    final CircleCheckUserActivity activity;

    AvatarRefreshRunnable(CircleCheckUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped while no adapter has been set.
        if (activity.memberAdapter != null) activity.memberAdapter.notifyDataSetChanged();
    }
}
