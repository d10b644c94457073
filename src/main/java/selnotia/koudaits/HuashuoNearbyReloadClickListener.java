/*
 * Requests the nearby data again without clearing what is already loaded.
 */
package selnotia.koudaits;

import android.view.View;

class HuashuoNearbyReloadClickListener implements View.OnClickListener
{
  final HuashuoNearbyActivity activity;
  HuashuoNearbyReloadClickListener(HuashuoNearbyActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.requestData();
  }
}
