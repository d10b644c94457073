/*
 * On click, flags the main page activity for a refresh before showing the tab at index 0.
 */
package selnotia.koudaits;

import android.view.View;

class HuashuoMainPageFirstTabClickListener implements View.OnClickListener
{
  final HuashuoMainPageActivity activity;
  HuashuoMainPageFirstTabClickListener(HuashuoMainPageActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.needRefresh = true;
    activity.showTab(0);
  }
}
