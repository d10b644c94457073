/*
 * Reads the reply dialog's text into replyContent and posts it as a nested reply under the Reply
 * this callback was built with.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 回复某一楼的“回复”：发出楼中楼回复。
 */
class SubReplyDialogCallback implements View.OnClickListener {

    final LbbsPostViewActivity activity;
    final Reply reply;

    SubReplyDialogCallback(LbbsPostViewActivity activity, Reply reply) {
        this.activity = activity;
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        activity.replyContent = activity.replyDialog.getInputView().getText();
        // Unlike the main reply, no audio id or length is read here, so postSubReply gets only the
        // text.
        activity.postSubReply(reply, activity.replyContent);
    }
}
