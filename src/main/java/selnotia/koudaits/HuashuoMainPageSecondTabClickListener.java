/*
 * On click, flags the main page activity for a refresh before showing the tab at index 1.
 */
package selnotia.koudaits;

import android.view.View;

class HuashuoMainPageSecondTabClickListener implements View.OnClickListener
{
  final HuashuoMainPageActivity activity;
  HuashuoMainPageSecondTabClickListener(HuashuoMainPageActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.needRefresh = true;
    activity.showTab(1);
  }
}
