/*
 * Starts location for DGCViewActivity and initialises PortalManager with it, then dismisses the
 * DialogHelper given at construction, so the dialog stays until both calls return.
 */
package selnotia.koudaits;

import selnotia.imgtext.PortalManager;
import selnotia.widget.DialogHelper;

class ViewActivityDeferredStartRunnable implements Runnable
{
  final DGCViewActivity activity;
  final DialogHelper dialog;
  ViewActivityDeferredStartRunnable(DGCViewActivity activity, DialogHelper dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }
  public void run()
  {
    activity.startLocation();
    PortalManager.init(activity);
    dialog.dismiss();
  }
}
