/*
 * Reloads the main page with small counts plus six nearby entries. The activity's current gpsLng
 * and gpsLat go into the request so the nearby results match its location.
 */
package selnotia.koudaits;

import android.view.View;

class HuashuoMainRefreshClickListener implements View.OnClickListener
{
  final HuashuoMainActivity activity;
  HuashuoMainRefreshClickListener(HuashuoMainActivity activity)
  {
    this.activity = activity;
  }
  public void onClick(View v)
  {
    activity.dataLoader.request(R.string.huashuo_main_url
      ,new Object[]{"hs_num",1,"hotp_num",6,"tjp_num",3,"last_num",3,"nearby_num",6,
        "gps_lng",activity.gpsLng,"gps_lat",activity.gpsLat});
  }
}
