/*
 * Saves the typed text and the recorded audio id and length on the activity, then sends the text
 * as a reply.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 底部输入框的“回复”：把输入的文字作为回复发出。
 */
class ReplyButtonClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    ReplyButtonClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Saving them on the activity lets ReplyPostClickListener reopen the dialog with the same
        // draft.
        activity.replyContent = activity.replyEditor.getText().toString();
        activity.replyAudioId = activity.replyDialog.getInputView().getAudioId();
        activity.replyAudioLen = activity.replyDialog.getInputView().getAudioLen();
        activity.sendReply(activity.replyContent);
    }
}
