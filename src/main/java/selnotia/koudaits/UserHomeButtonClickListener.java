package selnotia.koudaits;

import android.view.View;

/**
 * Forwards the avatar button click to the activity's upload flow.
 */
class UserHomeButtonClickListener implements View.OnClickListener
{
  final DGCUserHomeActivity activity;
  UserHomeButtonClickListener(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.openAvatarUpload();
  }
}
