/*
 * Acts on the logout button's current label. A label containing "退出" asks the user to confirm
 * logout. Any other label starts the login screen for a result with request code 1.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

class UserHomeLogoutClickListener implements View.OnClickListener
{
  final DGCUserHomeActivity activity;
  UserHomeLogoutClickListener(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    String title = activity.logoutButton.getText()+"";
    if ( title.indexOf("退出") >= 0 )
      activity.confirmLogout();
    else
    {
      Intent intent = new Intent(activity, UserLoginActivity.class);
      activity.startActivityForResult(intent, 1);
    }
  }
}
