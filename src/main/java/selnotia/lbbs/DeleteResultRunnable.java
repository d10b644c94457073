/*
 * UI-thread step that calls onDeleteResult once DeletePostCallback has stored the reply.
 */
package selnotia.lbbs;

/**
 * 显示删帖的结果。
 */
class DeleteResultRunnable implements Runnable {

    final LbbsPostViewActivity activity;

    DeleteResultRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onDeleteResult();
    }
}
