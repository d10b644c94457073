/*
 * Clears the nearby activity's data before requesting it again, so the new results are not mixed
 * with the old ones.
 */
package selnotia.koudaits;

import android.view.View;

class HuashuoNearbyRefreshClickListener implements View.OnClickListener
{
  final HuashuoNearbyActivity activity;
  HuashuoNearbyRefreshClickListener(HuashuoNearbyActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.clearData();
    activity.requestData();
  }
}
