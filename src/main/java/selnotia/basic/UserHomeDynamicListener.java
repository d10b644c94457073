/*
 * On click, broadcasts an Intent whose action comes from the huashuo_view_action string resource
 * with a fixed tab_id label, then finishes the activity only when its userStart flag is true.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class UserHomeDynamicListener
implements View.OnClickListener
{
    final UserHomeActivity activity;
    UserHomeDynamicListener(UserHomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity.getString(R.string.huashuo_view_action));
        intent.putExtra("tab_id", "\u52A8\u6001");
        activity.sendBroadcast(intent);
        if(activity.userStart)
            activity.finish();
    }
}
