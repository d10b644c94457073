/*
 * Runnable that clears loading before calling handleInfoResult, so the flag is reset even when no
 * tabs get built.
 */
package selnotia.circle;

/**
 * 通讯录资料的回复到达后在界面线程处理：成功则建立各个标签页。
 */
class CircleViewInfoResultTask implements Runnable {
    final CircleViewActivity activity;

    CircleViewInfoResultTask(CircleViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loading = false;
        activity.handleInfoResult();
    }
}
