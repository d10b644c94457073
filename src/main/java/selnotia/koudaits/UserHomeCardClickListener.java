/*
 * Without a logged-in phone, only the login dialog appears. Otherwise the card screen opens for
 * the activity's udid, with user_start set and pno 4.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.circle.MyCardActivity;

class UserHomeCardClickListener implements View.OnClickListener
{
  final DGCUserHomeActivity activity;
  UserHomeCardClickListener(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    if ( ! activity.checkLoginPhone() )
      activity.showLoginDialog();
    else
    {
      Intent intent = new Intent(activity,MyCardActivity.class);
      intent.putExtra("uid", activity.udid);
      intent.putExtra("user_start", true);
      intent.putExtra("pno",4);
      activity.startActivity(intent);
    }
  }
}
