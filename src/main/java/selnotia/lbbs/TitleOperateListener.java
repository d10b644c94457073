/*
 * Title bar refresh on the post view: calls refreshPostState, which reloads the post and its
 * replies.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏右边的刷新：重新加载帖子和回复。
 */
class TitleOperateListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    TitleOperateListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshPostState();
    }
}
