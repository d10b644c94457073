/*
 * Opens the group main screen for a tapped row. The item at that position in shequnItems supplies
 * the name, app kind and logo, and desc is sent empty.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class HuashuoNearbyShequnItemClickListener implements AdapterView.OnItemClickListener
{
  final HuashuoNearbyActivity activity;
  HuashuoNearbyShequnItemClickListener(HuashuoNearbyActivity activity)
  {
    this.activity = activity;
  }
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    long arg3)
  {
    ShequnInfo item = activity.shequnItems.get(arg2);
    Intent shequnIntent = new Intent(activity,HuashuoShequnMainActivity.class);
    shequnIntent.putExtra("name",item.name);
    shequnIntent.putExtra("app_kind",item.kind);
    shequnIntent.putExtra("desc","");
    shequnIntent.putExtra("logo",item.logo);
    activity.startActivity(shequnIntent);
  }
}
