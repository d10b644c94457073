/*
 * Scrolls the post view's list to the first row after its header views.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点“N评论”：列表跳到第一条回复。
 */
class ReplyCountClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    ReplyCountClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The header count is the position of the first non-header row; with two headers, that is
        // row 2.
        activity.listView.setSelection(activity.listView.getHeaderViewsCount());
    }
}
