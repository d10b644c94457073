/*
 * Click handler on the post view that empties the shared SuperLinkRL web-view collection,
 * dismisses the activity's popup window and drops it, then resets and closes the panels.
 */
package selnotia.lbbs;

import android.view.View;

import com.ixmerel.tools.widget.SuperLinkRL;

class ClearLinksClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    ClearLinksClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
            
            SuperLinkRL.webViews.clear();
            activity.popupWindow.dismiss();
            activity.popupWindow = null;
            activity.resetPanels();
            activity.closePanel();

        }
    }
