/*
 * View click listener that opens CircleInfoViewActivity for the current circle, passing circleId
 * as cid and imgId as img_id.
 */
package selnotia.circle;

import android.content.Intent;
import android.view.View;

/**
 * 通讯录图标或名称：查看通讯录资料（可从那里退出）。
 */
class CircleInfoClickListener implements View.OnClickListener {
    final CircleUsersActivity activity;

    CircleInfoClickListener(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, CircleInfoViewActivity.class);
        // Both values are read at click time, not when the listener is built.
        i.putExtra("cid", activity.circleId);
        i.putExtra("img_id", activity.imgId);
        activity.startActivity(i);
    }
}
