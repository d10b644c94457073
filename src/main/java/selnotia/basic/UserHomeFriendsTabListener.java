/*
 * On click, broadcasts an Intent whose action comes from the huashuo_view_action string resource
 * with a fixed tab_id label, then finishes the activity only when its userStart flag is true.
 */
package selnotia.basic;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class UserHomeFriendsTabListener
implements View.OnClickListener
{
    final UserHomeActivity activity;
    UserHomeFriendsTabListener(UserHomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity.getString(R.string.huashuo_view_action));
        intent.putExtra("tab_id", "\u670B\u53CB");
        activity.sendBroadcast(intent);
        if(activity.userStart)
            activity.finish();
    }
}
