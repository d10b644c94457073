/*
 * Opens the post view screen for the tapped row, passing the post id of the item at that position
 * in the activity's hsList.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.LbbsPostViewActivity;

class HuashuoMainItemClickListener implements AdapterView.OnItemClickListener
{
  final HuashuoMainActivity activity;
  HuashuoMainItemClickListener(HuashuoMainActivity activity)
  {
    this.activity = activity;
  }
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    long arg3)
  {
    // A click is ignored while hsList is null or shorter than the clicked position, which avoids
    // an out-of-range get.
    if ( activity.hsList != null && activity.hsList.size() > arg2 )
    {
      BbsKindItem item = activity.hsList.get(arg2);
      Intent intent = new Intent(activity,LbbsPostViewActivity.class);
      intent.putExtra("post_id", item.postId);
      activity.startActivity(intent);
    }
  }
}
