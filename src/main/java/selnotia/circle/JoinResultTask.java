/*
 * Runnable that clears joinPending and then calls handleJoinResult, which resets the flag on every
 * reply.
 */
package selnotia.circle;

/**
 * 加入请求的回复到达后在界面线程处理。
 */
class JoinResultTask implements Runnable {
    final CircleListActivity activity;

    JoinResultTask(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.joinPending = false;
        activity.handleJoinResult();
    }
}
