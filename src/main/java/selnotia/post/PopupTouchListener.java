/*
 * Closes the more-menu popup on any touch inside its content, clearing focusability first and then
 * dismissing through the activity; returning true consumes the touch.
 */
package selnotia.post;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
    final MoreInfoWebViewActivity activity;

    PopupTouchListener(MoreInfoWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // popupWindow is non-null here because showMoreMenu assigns it before attaching this
        // listener.
        activity.popupWindow.setFocusable(false);
        activity.dismissPopup();

        return true;
    }
}
