/*
 * Runnable that makes CircleListActivity's adapter redraw its rows.
 */
package selnotia.circle;

/**
 * 通讯录图标载入后重画列表。
 */
class AvatarUpdateTask implements Runnable {
    final CircleListActivity activity;

    AvatarUpdateTask(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing while the adapter is still null.
        if (activity.adapter != null) activity.adapter.notifyDataSetChanged();
    }
}
