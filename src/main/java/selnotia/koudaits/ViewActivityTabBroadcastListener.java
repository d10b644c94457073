/*
 * Tab change listener that skips the first call and acts from the second one on. For the "朋友" tab
 * it shares tabChangeCount with ViewActivityTabChangeListener and hides that tab's unread mark
 * after the early changes. Every other tab is announced by a broadcast.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import selnotia.log.Logger;

class ViewActivityTabBroadcastListener implements TabHost.OnTabChangeListener
{
  final DGCViewActivity activity;
  ViewActivityTabBroadcastListener(DGCViewActivity activity)
  {
    this.activity = activity;
  }
  public void onTabChanged(String arg0)
  {
    // Nothing happens until tabBroadcastCount exceeds 1 after this increment.
    activity.tabBroadcastCount++;
    if ( activity.tabBroadcastCount > 1 )
    {
      Logger.log(DGCViewActivity.logTag,"tab-item:"+arg0);
      if ( arg0.equals("朋友") )
      {
        // As in ViewActivityTabChangeListener, the count only rises while it is at most 1; after
        // that, each visit hides the mark.
        if ( activity.tabChangeCount <= 1 )
          activity.tabChangeCount++;
        else
        {
          View tabView = activity.unreadMarks.get(arg0);
          if ( tabView != null )
            tabView.setVisibility(View.GONE);
        }
      }
      else
      {
        
        // The broadcast action comes from a string resource, and the tab name goes in tab_id so
        // receivers can tell which tab was chosen.
        Intent bintent = new Intent(activity.getString(R.string.huashuo_root_action));
        bintent.putExtra("tab_id", arg0);
        activity.sendBroadcast(bintent);
      }
    }
  }
}
