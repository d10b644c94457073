/*
 * Opens the audio reply dialog filled with the saved draft, gives it the title and a submit button
 * wired to ReplySubmitCallback, calls setSubReply(false) and sets dialogId to 1.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * “回复”本帖：打开回复对话框（文字、语音、图片）。
 */
class ReplyPostClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    ReplyPostClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAudioDialog("post_reply", activity.replyAudioId, activity.replyAudioLen, activity.replyContent)
                .setTitle("回复该帖").setActionButton(1, "发表", new ReplySubmitCallback(activity));
        activity.replyDialog.getInputView().setSubReply(false, activity);
        activity.dialogId = 1;
    }
}
