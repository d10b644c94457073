/*
 * Each tap opens CSShareLayout's share popup, passing the post activity as both of the first two
 * arguments and null for the other two.
 */
package selnotia.lbbs;

import android.view.View;
import cn.sharesdk.onekeyshare.OnekeyShare;
import selnotia.widget.CSShareLayout;

/**
 * 分享面板里本应用的图标：以传送门分享到本应用里。
 */
class CustomerLogoClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    CustomerLogoClickListener(LbbsPostViewActivity activity, OnekeyShare share) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CSShareLayout.showSharePopup(activity, activity, null, null);
    }
}
