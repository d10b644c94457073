package selnotia.koudaits;

class UserHomeLoadRunnable implements Runnable
{
  final DGCUserHomeActivity activity;
  UserHomeLoadRunnable(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void run()
  {
    // Passes the stored unbind result to the activity first, then clears the requesting flag.
    activity.onUnbindResult(activity.unbindResult);
    activity.unbindRequesting = false;
  }
}
