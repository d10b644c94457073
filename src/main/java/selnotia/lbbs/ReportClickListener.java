/*
 * Shows a dialog listing the report reasons. Picking one is handled by ReportReasonListener, which
 * reads the same REASONS array by index.
 */
package selnotia.lbbs;

import android.view.View;
import android.app.AlertDialog;

/**
 * “举报”本帖：先选原因。
 */
class ReportClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    ReportClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    /**
     * The order matters: the tapped position indexes straight into this array, so items and
     * reasons must stay aligned.
     */
    static final String[] REASONS = {"色情", "广告", "诈骗", "侵权", "其他"};

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setTitle("举报原因")
                .setItems(REASONS, new ReportReasonListener(activity)).create().show();
    }
}
