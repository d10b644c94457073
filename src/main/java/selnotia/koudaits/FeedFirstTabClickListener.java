/*
 * Tapping the first feed tab sets refreshPending before showTab runs, so that call can read it,
 * then shows tab 0.
 */
package selnotia.koudaits;

import android.view.View;

class FeedFirstTabClickListener implements View.OnClickListener
{
  final DGCFeedActivity activity;
  FeedFirstTabClickListener(DGCFeedActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.refreshPending = true;
    activity.showTab(0);
  }
}
