/*
 * The comment button of the screenshot comment dialog hands the upload to
 * MoreInfoWebViewActivity.uploadImage, reaching that activity through the owning menu listener.
 */
package selnotia.post;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

/** 截图评论框的“评论”：先传截图，再发带图的回复。 */
class ShotCommentClickListener implements View.OnClickListener {
    /**
     * Only owner.activity is used here.
     */
    final MoreMenuItemClickListener owner;
    final Dialog dialog;
    final File shot;
    final TextView statusView;
    final TextView progressView;
    final EditText commentInput;

    ShotCommentClickListener(MoreMenuItemClickListener owner, Dialog dialog, File shot, TextView statusView,
            TextView progressView, EditText commentInput) {
        this.owner = owner;
        this.dialog = dialog;
        this.shot = shot;
        this.statusView = statusView;
        this.progressView = progressView;
        this.commentInput = commentInput;
    }

    @Override
    public void onClick(View v) {
        // The EditText itself is passed, not its text, so uploadImage receives the field as it is
        // at click time together with the screenshot file and the dialog's status and progress
        // views.
        owner.activity.uploadImage(dialog, shot, statusView, progressView, commentInput);
    }
}
