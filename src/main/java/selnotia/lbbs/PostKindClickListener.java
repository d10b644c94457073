/*
 * Opens LbbsMainCardListActivity for the viewed post's channel, passing kind_id, kind and label 0.
 */
package selnotia.lbbs;

import android.view.View;
import android.content.Intent;

/**
 * 点帖子所在的频道：打开频道的帖子页。
 */
class PostKindClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    PostKindClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Does nothing while kindId is null, so no channel screen opens without a channel id.
        if (activity.kindId == null) {
            return;
        }
        Intent it = new Intent(activity, LbbsMainCardListActivity.class);
        it.putExtra("kind_id", activity.kindId);
        it.putExtra("kind", activity.kind);
        it.putExtra("label", 0);
        activity.startActivity(it);
    }
}
