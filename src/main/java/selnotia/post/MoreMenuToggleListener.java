/*
 * Toggles the title bar menu: a showing popup is dismissed, otherwise the more menu is shown, so
 * repeated clicks switch between the two.
 */
package selnotia.post;

import android.view.View;

/** 标题栏右上角：打开或收起更多菜单。 */
class MoreMenuToggleListener implements View.OnClickListener {
    final MoreInfoWebViewActivity activity;

    MoreMenuToggleListener(MoreInfoWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isPopupShowing())
            activity.dismissPopup();
        else
            activity.showMoreMenu();
    }
}
