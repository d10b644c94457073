/*
 * Copies the reply dialog's text, audio id and audio length into the activity's reply fields, then
 * sends the text through sendReply.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 回复对话框的“发表”：取对话框里的文字和语音发出回复。
 */
class ReplySubmitCallback implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    ReplySubmitCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // All three fields are stored before sendReply is called, so the audio id and length are
        // set when it runs.
        activity.replyContent = activity.replyDialog.getInputView().getText();
        activity.replyAudioId = activity.replyDialog.getInputView().getAudioId();
        activity.replyAudioLen = activity.replyDialog.getInputView().getAudioLen();
        activity.sendReply(activity.replyContent);
    }
}
