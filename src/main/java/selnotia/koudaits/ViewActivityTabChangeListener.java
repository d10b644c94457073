/*
 * On a tab change, shows the page named by the tab and hides the news for that tab's index. After
 * the early changes counted in tabChangeCount, it also hides the tab's unread mark.
 */
package selnotia.koudaits;

import android.view.View;
import android.widget.TabHost;

import selnotia.log.Logger;

class ViewActivityTabChangeListener implements TabHost.OnTabChangeListener
{
  final DGCViewActivity activity;
 
  ViewActivityTabChangeListener(DGCViewActivity activity)
  {
    this.activity = activity;
  }
  public void onTabChanged(String arg0)
  {
    Logger.log(DGCViewActivity.logTag,"tab-item:"+arg0);   
    activity.showPage(arg0);   
    
    if ( arg0.equals("朋友") )
    {
    }
    
    // The tab name is turned into a page index because hideTabNews takes a number, not a name.
    int page_id = DGCViewActivity.indexOfTab(arg0);
    activity.hideTabNews(page_id);
    
    // The first two changes only count up tabChangeCount; later changes hide the
    // chosen tab's view.
    if ( activity.tabChangeCount <= 1 )
      activity.tabChangeCount++;
    else
    {
      View tabView = activity.unreadMarks.get(arg0);
      if ( tabView != null )
        tabView.setVisibility(View.GONE);
    }
  }
}
