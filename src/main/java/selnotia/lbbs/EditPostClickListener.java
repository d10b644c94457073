/*
 * Starts LbbsPostEditActivity prefilled from the viewed post: id, author uid, subject, content and
 * kind come from postInfo, and audio id and length come from the activity's own fields.
 */
package selnotia.lbbs;

import android.view.View;
import android.content.Intent;

/**
 * “编辑”帖子：带着帖子内容打开编辑页。
 */
class EditPostClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    EditPostClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent(activity, LbbsPostEditActivity.class);
        it.putExtra("post_id", activity.postInfo.postId);
        it.putExtra("audio_id", activity.audioId);
        it.putExtra("audio_len", activity.audioLen);
        it.putExtra("uid", activity.postInfo.uid);
        it.putExtra("subject", activity.postInfo.subject);
        it.putExtra("content", activity.postInfo.content);
        it.putExtra("kind", activity.postInfo.kind);
        // Started without requesting a result, so this page gets no direct callback when editing
        // ends.
        activity.startActivity(it);
    }
}
