/*
 * Redraws the message list with notifyDataSetChanged each time it runs.
 */
package selnotia.circle;

/**
 * 发言人头像载入后重画发言列表。
 */
class MsgAvatarRefreshRunnable implements Runnable {
    final CircleMsgActivity activity;

    MsgAvatarRefreshRunnable(CircleMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing until msgAdapter has been set.
        if (activity.msgAdapter != null) activity.msgAdapter.notifyDataSetChanged();
    }
}
