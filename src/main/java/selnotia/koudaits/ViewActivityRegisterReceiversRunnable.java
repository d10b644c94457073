/*
 * Defers one step of DGCViewActivity's setup: registering its tab receiver when this runnable
 * runs.
 */
package selnotia.koudaits;

class ViewActivityRegisterReceiversRunnable implements Runnable
{
  final DGCViewActivity activity;
  ViewActivityRegisterReceiversRunnable(DGCViewActivity activity)
  {
    this.activity = activity;
  }
  public void run()
  {
    activity.registerTabReceiver();
  }
}
