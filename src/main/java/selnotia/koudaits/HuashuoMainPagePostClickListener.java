/*
 * Opens the posting screen only when the activity reports that the login matches the stored udid.
 * Otherwise the user is sent to the login screen.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import com.almefen.ui.PostedActivity;

import selnotia.basic.UserLoginActivity;

class HuashuoMainPagePostClickListener implements View.OnClickListener
{
  final HuashuoMainPageActivity activity;
  HuashuoMainPagePostClickListener(HuashuoMainPageActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    if ( activity.isLoginMatchesUdid() )
    {
      Intent postIntent = new Intent(activity, PostedActivity.class);
      activity.startActivity(postIntent);
    }
    else
    {
      activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }
  }
}
