/*
 * Runnable that clears deleting before onDeleteResult handles the reply, so the flag resets on
 * every reply.
 */
package selnotia.circle;

/**
 * 删除公告的回复到达后在界面线程处理。
 */
class DeleteResultTask implements Runnable {
    final CircleNoticeActivity activity;

    DeleteResultTask(CircleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deleting = false;
        activity.onDeleteResult();
    }
}
