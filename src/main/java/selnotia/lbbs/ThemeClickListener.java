/*
 * Clicking the post header calls resetPanels on the post view activity, which closes the emoji
 * panel.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点帖子头部：收起表情面板。
 */
class ThemeClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    ThemeClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetPanels();
    }
}
