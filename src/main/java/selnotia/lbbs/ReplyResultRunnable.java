/*
 * Posted by NewReplyCallback; it runs onReplyResult on the post view.
 */
package selnotia.lbbs;

/**
 * 显示发表回复的结果。
 */
class ReplyResultRunnable implements Runnable {

    final LbbsPostViewActivity activity;

    ReplyResultRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onReplyResult();
    }
}
