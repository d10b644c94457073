/*
 * Sends a report for the chosen reason through the activity's sendAct, using action code 1.
 */
package selnotia.lbbs;

import android.content.DialogInterface;

/**
 * 选中举报原因：发出举报。
 */
class ReportReasonListener implements DialogInterface.OnClickListener {

    final LbbsPostViewActivity activity;

    ReportReasonListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's position in REASONS, so the reason text itself is sent.
        activity.sendAct(1, ReportClickListener.REASONS[which]);
    }
}
