/*
 * Save button of the edit-reply dialog, which copies text, audio id and audio length from the
 * dialog's input view into the activity's reply fields.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 编辑回复对话框的“保存”。
 */
class EditReplySaveCallback implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    EditReplySaveCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.replyContent = activity.replyDialog.getInputView().getText();
        activity.replyAudioId = activity.replyDialog.getInputView().getAudioId();
        activity.replyAudioLen = activity.replyDialog.getInputView().getAudioLen();
        // submitEdit runs only after all three fields are copied, so it sees the values now in the
        // dialog.
        activity.submitEdit();
    }
}
