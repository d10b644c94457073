/*
 * Startup work for the view activity. It stores the activity's latitude and longitude in the
 * application, sets up DisplayUtil, starts the notify center's polling, and registers that notify
 * center with AppState. It then saves the app start time.
 */
package selnotia.koudaits;

import selnotia.global.SelnotiaApplication;
import selnotia.log.DisplayUtil;

class ViewActivityInitRunnable implements Runnable
{
  final DGCViewActivity activity;
  ViewActivityInitRunnable(DGCViewActivity activity)
  {
    this.activity = activity;
  }
  public void run()
  {
    // app must be set here before setValue is called on it.
    activity.app = (SelnotiaApplication) activity.getApplication();
    activity.app.setValue("gps_lat", Double.valueOf(activity.latitude));
    activity.app.setValue("gps_lng", Double.valueOf(activity.longitude));
    DisplayUtil.init(activity);
    
    // This activity's notify center begins polling even when AppState already holds another notify
    // center.
    activity.notifyCenter.startRefreshThread();
    // An already set AppState.notifyCenter is kept; this activity's own is set only when none exists.
    AppState.notifyCenter = AppState.notifyCenter != null ? AppState.notifyCenter : activity.notifyCenter;
    
    activity.saveAppStartTime();
  }
}
