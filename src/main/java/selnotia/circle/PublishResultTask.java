/*
 * Clears submitting, then lets the activity handle the publish reply.
 */
package selnotia.circle;

/**
 * 发布公告的回复到达后在界面线程处理。
 */
class PublishResultTask implements Runnable {
    final CircleNoticeActivity activity;

    PublishResultTask(CircleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.submitting = false;
        activity.onPublishResult();
    }
}
