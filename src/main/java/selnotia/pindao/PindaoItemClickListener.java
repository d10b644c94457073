/*
 * Handles taps on one page of the channel grid. Taps are ignored in edit mode, and a null-kind
 * slot opens the kind picker. Any other entry has its unread count cleared, all grids refreshed,
 * and then opens the intent the parser builds for it.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ljp.laucher.util.LauncherConfig;

import selnotia.koudaits.R;

class PindaoItemClickListener implements AdapterView.OnItemClickListener {

    final PindaoActivity activity;
    /**
     * Index into activity.pageItems for the page whose grid this listener serves.
     */
    final int sectionIndex;

    PindaoItemClickListener(final PindaoActivity activity, final int sectionIndex) {
        this.activity = activity;
        this.sectionIndex = sectionIndex;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (LauncherConfig.editMode)
            return;
        if (activity.pageItems.get(sectionIndex).get(position) != null && activity.pageItems.get(sectionIndex).get(position).kind == null) {
            Intent intent = new Intent(activity, PindaoKindSelectActivity.class);
            activity.overridePendingTransition(R.anim.zoom_bottom_in, R.anim.fade_out);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.zoom_bottom_in, R.anim.fade_out);
        } else if (activity.pageItems.get(sectionIndex) != null) {
            PindaoInfo2 info = activity.pageItems.get(sectionIndex).get(position);
            Intent intent = activity.helper.createIntent(info);
            // The count is cleared and the grids refreshed even when the parser returns no intent.
            info.newsNum = 0;
            activity.gridItemChangeListener.update(true, true, true);
            if (intent != null) {
                activity.overridePendingTransition(R.anim.zoom_bottom_in, R.anim.fade_out);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.zoom_bottom_in, R.anim.fade_out);
            }
        }
    }

}
