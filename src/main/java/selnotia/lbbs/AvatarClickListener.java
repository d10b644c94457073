/*
 * Sends the post author's uid, name and avatar id from postInfo to the user home screen. postInfo
 * must be loaded before a click, because it is read without a null check.
 */
package selnotia.lbbs;

import android.view.View;
import android.content.Intent;

/**
 * 点楼主的头像或名字：打开楼主的主页。
 */
class AvatarClickListener implements View.OnClickListener {

    final LbbsPostViewActivity activity;

    AvatarClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent(activity, LbbsUserHomeActivity.class);
        it.putExtra("uid", activity.postInfo.uid);
        it.putExtra("name", activity.postInfo.userName);
        it.putExtra("tx_id", activity.postInfo.txId);
        activity.startActivity(it);
    }
}
