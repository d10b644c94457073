/*
 * When run, calls the post view activity's saveCache, which records this post in the browsing
 * history.
 */
package selnotia.lbbs;

/**
 * 停留 5 秒后把本帖记进浏览历史。
 */
class SaveHistoryRunnable implements Runnable {

    final LbbsPostViewActivity activity;

    SaveHistoryRunnable(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.saveCache();
    }
}
