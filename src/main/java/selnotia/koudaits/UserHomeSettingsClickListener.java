/*
 * Opens the settings screen with user_start set to true. It then hides the activity's appNewsView,
 * so that news mark is gone once settings is opened.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

class UserHomeSettingsClickListener implements View.OnClickListener
{
  final DGCUserHomeActivity activity;
  UserHomeSettingsClickListener(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    Intent setting = new Intent(activity,HuashuoSettingActivity.class);
    setting.putExtra("user_start", true);
    activity.startActivity(setting);
    
    activity.appNewsView.setVisibility(View.GONE);
  }
}
