/*
 * UI-thread step that calls onDeleteReplyResult once DeleteReplyCallback has stored the reply.
 */
package selnotia.lbbs;

/**
 * 显示删除回复的结果。
 */
class DeleteReplyResultRunnable implements Runnable {

    final LbbsPostViewActivity activity;

    DeleteReplyResultRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onDeleteReplyResult();
    }
}
