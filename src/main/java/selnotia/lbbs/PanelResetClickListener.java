/*
 * Click handler on the post view that resets the panels, closes the current panel and then calls
 * closeAll. Only that last call sets it apart from the close handler.
 */
package selnotia.lbbs;

import android.view.View;

class PanelResetClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    PanelResetClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
            
            activity.resetPanels();
            activity.closePanel();
            activity.closeAll();
            
        }
    }
