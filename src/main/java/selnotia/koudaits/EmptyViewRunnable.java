package selnotia.koudaits;

/**
 * Runnable whose run does nothing; it only keeps a reference to its activity.
 */
class EmptyViewRunnable implements Runnable
{
  final DGCViewActivity activity;
  EmptyViewRunnable(DGCViewActivity activity)
  {
    this.activity = activity;
  }
  public void run()
  {}
}
