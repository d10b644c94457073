/*
 * Dialog button handler that finishes the post editor for any button, dropping unsaved input.
 */
package selnotia.lbbs;

import android.content.DialogInterface;

/**
 * 确认“离开”：放弃编辑，关闭编辑页。
 */
class ExitDialogListener implements DialogInterface.OnClickListener {

    final LbbsPostEditActivity activity;

    ExitDialogListener(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
