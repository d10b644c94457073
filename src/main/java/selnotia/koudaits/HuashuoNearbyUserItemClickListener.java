/*
 * Opens a user's home screen for a tapped row, passing the uid, name and tx_id of the VisitorItem
 * at that position in users.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.pindao.VisitorItem;

class HuashuoNearbyUserItemClickListener implements AdapterView.OnItemClickListener
{
  final HuashuoNearbyActivity activity;
  HuashuoNearbyUserItemClickListener(HuashuoNearbyActivity activity)
  {
    this.activity = activity;
  }
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    long arg3)
  {
    VisitorItem item = activity.users.get(arg2);
    Intent intent = new Intent(activity,LbbsUserHomeActivity.class);
    intent.putExtra("uid",item.uid);
    intent.putExtra("name",item.name);
    intent.putExtra("tx_id",item.txId);
    activity.startActivity(intent);
  }
}
