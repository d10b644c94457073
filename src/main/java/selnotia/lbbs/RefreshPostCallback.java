/*
 * Runnable that calls resetReplies and then loadThemeInfo on the post view, in that order.
 */
package selnotia.lbbs;

/**
 * 重新加载帖子和第一页回复。
 */
class RefreshPostCallback implements Runnable {

    final LbbsPostViewActivity activity;

    RefreshPostCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resetReplies();
        activity.loadThemeInfo();
    }
}
