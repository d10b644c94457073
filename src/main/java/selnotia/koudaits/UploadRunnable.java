/*
 * Wraps the activity's dialog call in a Runnable so that it can be run later.
 */
package selnotia.koudaits;

/**
 * Opens the avatar upload dialog.
 */
class UploadRunnable implements Runnable
{
  final DGCUserHomeActivity activity;
  UploadRunnable(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void run()
  {
    activity.showAvatarUploadDialog();
  }
}
