/*
 * Click handler that hands sharing to the post view's share method, where all the behaviour lives.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * “分享”：打开分享面板。
 */
class OpShareClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    OpShareClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.share();
    }
}
