/*
 * Hands the friend-request reply to handleRequestResult each time it runs.
 */
package selnotia.circle;

/**
 * 好友请求的回复到达后在界面线程处理。
 */
class RequestResultRunnable implements Runnable {
    final CircleUsersActivity activity;

    RequestResultRunnable(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleRequestResult();
    }
}
