/*
 * On click, flags the feed activity for a refresh before showing the tab at index 2, so the tab
 * reloads.
 */
package selnotia.koudaits;

import android.view.View;

class HuashuoFeedThirdTabClickListener implements View.OnClickListener
{
  final HuashuoFeedActivity activity;
  HuashuoFeedThirdTabClickListener(HuashuoFeedActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.needsRefresh = true;
    activity.showTab(2);
  }
}
