/*
 * UI-thread step that calls onEditResult once EditReplyCallback has stored the reply.
 */
package selnotia.lbbs;

/**
 * 显示编辑回复的结果。
 */
class EditReplyResultRunnable implements Runnable {

    final LbbsPostViewActivity activity;

    EditReplyResultRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onEditResult();
    }
}
