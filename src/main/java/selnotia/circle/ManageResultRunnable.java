/*
 * Clears the request guard, then lets the activity handle the management reply.
 */
package selnotia.circle;

/**
 * 成员管理（移除、设置/取消管理员）的回复到达后在界面线程处理。
 */
class ManageResultRunnable implements Runnable {
    final CircleUsersActivity activity;

    ManageResultRunnable(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Cleared first, so the guard is already off while handleManageResult runs.
        activity.checkRequesting = false;
        activity.handleManageResult();
    }
}
