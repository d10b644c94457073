/*
 * Retry handler that calls loadThemeInfo to load the viewed post again, without calling
 * resetReplies first.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后的“刷新”：重新加载帖子。
 */
class PostRefreshClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    PostRefreshClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadThemeInfo();
    }
}
