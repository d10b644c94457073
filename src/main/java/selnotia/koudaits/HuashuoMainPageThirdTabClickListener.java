/*
 * On click, flags the main page activity for a refresh before showing the tab at index 2.
 */
package selnotia.koudaits;

import android.view.View;

class HuashuoMainPageThirdTabClickListener implements View.OnClickListener
{
  final HuashuoMainPageActivity activity;
  HuashuoMainPageThirdTabClickListener(HuashuoMainPageActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.needRefresh = true;
    activity.showTab(2);
  }
}
