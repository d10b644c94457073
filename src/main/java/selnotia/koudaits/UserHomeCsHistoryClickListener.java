/*
 * Opens the user's customer service history screen with no extras when the view is tapped.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.sns.UserCsHistoryActivity;

class UserHomeCsHistoryClickListener implements View.OnClickListener
{
  final DGCUserHomeActivity activity;
  UserHomeCsHistoryClickListener(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    Intent intent = new Intent(activity,UserCsHistoryActivity.class);
    activity.startActivity(intent);
  }
}
