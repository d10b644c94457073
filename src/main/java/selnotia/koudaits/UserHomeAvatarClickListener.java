/*
 * Forwards a tap to the user home activity's avatar upload.
 */
package selnotia.koudaits;

import android.view.View;

class UserHomeAvatarClickListener implements View.OnClickListener
{
  final DGCUserHomeActivity activity;
  UserHomeAvatarClickListener(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.openAvatarUpload();
  }
}
