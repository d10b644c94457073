/*
 * Clears quitting, then passes the quit reply to handleQuitResult.
 */
package selnotia.circle;

/**
 * 退出通讯录的回复到达后在界面线程处理。
 */
class MenuQuitResultTask implements Runnable {
    final CircleViewActivity activity;

    MenuQuitResultTask(CircleViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.quitting = false;
        activity.handleQuitResult();
    }
}
