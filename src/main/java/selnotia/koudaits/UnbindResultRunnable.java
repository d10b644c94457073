/*
 * Passes DGCUserHomeActivity's stored unbindResult to onUnbindResult, and only afterwards clears
 * the unbindRequesting flag.
 */
package selnotia.koudaits;

class UnbindResultRunnable implements Runnable
{
  final DGCUserHomeActivity activity;
  UnbindResultRunnable(DGCUserHomeActivity activity)
  {
    this.activity = activity;
  }
  public void run()
  {
    activity.onUnbindResult(activity.unbindResult);
    activity.unbindRequesting = false;
  }
}
