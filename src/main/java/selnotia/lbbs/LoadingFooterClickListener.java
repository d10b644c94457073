/*
 * Sends each tap straight to the activity's loadMoreReplies, with no check of its own against
 * repeated taps.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点列表底部的加载条：加载下一页回复。
 */
class LoadingFooterClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    LoadingFooterClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadMoreReplies();
    }
}
