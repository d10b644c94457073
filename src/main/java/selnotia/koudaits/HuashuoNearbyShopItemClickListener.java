/*
 * Opens the shop list for a tapped channel row, passing its title, its keyword from the JSON,
 * fixed pos and logo_id of 0, and GPS coordinates.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.basic.ShopListActivity;
import selnotia.pindao.PindaoInfo2;

class HuashuoNearbyShopItemClickListener implements AdapterView.OnItemClickListener
{
  final HuashuoNearbyActivity activity;
  HuashuoNearbyShopItemClickListener(HuashuoNearbyActivity activity)
  {
    this.activity = activity;
  }
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    long arg3)
  {
    PindaoInfo2 infoItem = activity.pindaoItems.get(arg2);
    String keywords = null;
    // If the JSON has no "keyword" entry or reading it fails, keywords stays null and is still
    // passed on.
    try { keywords = infoItem.json.getString("keyword"); }catch(Exception e){}
    // The activity's location is loaded before gpsLng and gpsLat are read into the intent.
    activity.loadGpsLocation();
    Intent intent = new Intent(activity,ShopListActivity.class);
    intent.putExtra("title", infoItem.title);
    intent.putExtra("keywords", keywords);
    intent.putExtra("pos", 0);
    intent.putExtra("logo_id", 0);
    intent.putExtra("gps_lng", activity.gpsLng);
    intent.putExtra("gps_lat", activity.gpsLat);
    activity.startActivity(intent);
  }
}
