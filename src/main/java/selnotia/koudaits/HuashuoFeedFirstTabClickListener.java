/*
 * On click, flags the feed activity for a refresh before showing the tab at index 0, so the tab
 * reloads.
 */
package selnotia.koudaits;

import android.view.View;

class HuashuoFeedFirstTabClickListener implements View.OnClickListener
{
  final HuashuoFeedActivity activity;
  HuashuoFeedFirstTabClickListener(HuashuoFeedActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.needsRefresh = true;
    activity.showTab(0);
  }
}
