package selnotia.koudaits;

class ViewActivityStartRunnable implements Runnable
{
  final DGCViewActivity activity;
  ViewActivityStartRunnable(DGCViewActivity activity)
  {
    this.activity = activity;
  }
  public void run()
  {
    // Registration happens only when this runnable is posted and run.
    activity.registerTabReceiver();
  }
}
