package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.lbbs.LbbsUserHomeActivity;

class UserHomeProfileClickListener implements View.OnClickListener
{
  final DGCUserHomeActivity activity;
  UserHomeProfileClickListener(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    // Without a logged-in phone only the login dialog appears. The profile screen gets
    // savedUserName, imgId and udid.
    if ( ! activity.checkLoginPhone() )
      activity.showLoginDialog();
    else
    {
      Intent intent = new Intent(activity,LbbsUserHomeActivity.class);
      intent.putExtra("name", activity.savedUserName);
      intent.putExtra("tx_id",activity.imgId);
      intent.putExtra("uid",activity.udid);
      activity.startActivity(intent);
    }
  }
}
