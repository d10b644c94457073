/*
 * Opens the card list screen for a tapped news row, passing that item's id as kind_id and its
 * kind.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.lbbs.LbbsNewsActivity;

class HuashuoNearbyNewsItemClickListener implements AdapterView.OnItemClickListener
{
  final HuashuoNearbyActivity activity;
  HuashuoNearbyNewsItemClickListener(HuashuoNearbyActivity activity)
  {
    this.activity = activity;
  }
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    long arg3)
  {
    // The click position indexes newsItems directly, so that list must hold the rows in the same
    // order as the adapter shows them.
    LbbsNewsActivity.NewsItem item = activity.newsItems.get(arg2);
    Intent intent = new Intent(activity,LbbsMainCardListActivity.class);
    intent.putExtra("kind_id", item.id);
    intent.putExtra("kind", item.kind);
    activity.startActivity(intent);
  }
}
