/*
 * Hosts a three-tab feed screen whose pages are child activities run inside this activity group,
 * below a title bar and a tab strip. Each tab slot starts with a blank placeholder view, kept in
 * both pageViews and initialViews. showTab swaps the selected slot's view into rootView, and while
 * a slot still holds its placeholder it has refreshCurrentTab build the real page through
 * createTabView. refreshCurrentTab reads the pressed tab from tabLayout, so showTab marks the tab
 * pressed before any page is built. A rebuild starts a new child under a fresh id and then
 * destroys the old one.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import selnotia.basic.SelnotiaActivityGroup;
import selnotia.basic.WhiteActivity;
import selnotia.lbbs.LbbsLastPostsActivity;
import selnotia.log.Logger;
import selnotia.sns.UserFeedsActivity;
import selnotia.widget.TabColorLayout;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.List;

public class DGCFeedActivity extends  SelnotiaActivityGroup
{

    public static String TAG = "DGCFeedActivity-TAG";
    
    /**
     * View currently assigned to each tab slot: a placeholder until first built, then the child
     * activity's decor view.
     */
    List<View> pageViews;
    
    LayoutInflater inflater;
    
    
    TabColorLayout tabLayout = null;
    LinearLayout rootView = null;
    View currentView = null;
    /**
     * -1 until the first showTab call, so no tab counts as already shown.
     */
    int currentTab = -1;

    /**
     * Placeholder per slot; a slot whose pageViews entry is still this same instance has not been
     * built yet.
     */
    List<View> initialViews = new ArrayList<View>();
    /**
     * When set, reselecting the tab already shown rebuilds its page instead of reusing it; showTab
     * clears it once used.
     */
    boolean refreshPending = false;
    /**
     * Id suffix per tab slot; createTabView lengthens it on every build so each child activity
     * gets a new id.
     */
    String[] tabKeys = new String[] { "0", "1", "2", "3"  };

    TitleSimpleLayout titleLayout = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
    	
		super.onCreate(savedInstanceState);
       
	    // Window features must be requested before setContentView, which is why these calls come
	    // first.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.dgc_feed_list);
	    
	    initTitle();
	    
        initTabs();
	}
	  
	void initTitle()
	{
		titleLayout = (TitleSimpleLayout)findViewById(R.id.title_area);		
		titleLayout.setOPListener( new DgcFeedClickListener(this) );
		titleLayout.setOPDrawable( R.drawable.dgc_friend_title_jia );
		titleLayout.setButtonsVisible(true, false);
		titleLayout.setTitle( getString( R.string.dgc_feeds ) );
		
	}
	
	void initTabs()
	{
		 rootView = (LinearLayout) findViewById(R.id.root_view);

	        tabLayout = (TabColorLayout) findViewById(R.id.tab);
	        tabLayout.addTab("@我", new FeedFirstTabClickListener(this));
	        tabLayout.addTab("朋友们", new FeedSecondTabClickListener(this));
	        tabLayout.addTab("所有动态", new FeedThirdTabClickListener(this));

	        pageViews = new ArrayList<View>();
	        inflater = getLayoutInflater();
	        
	        // The same blank instance goes into both lists, which is how later code recognizes an
	        // unbuilt slot.
	        for( int i=0; i<tabLayout.getTabNum(); i++ ) {
	          View blankView = inflater.inflate(R.layout.white_bg, null);

	          pageViews.add(blankView);

	          initialViews.add( blankView );
	        }
	        
	        Intent intent = getIntent();
	    	
	    	// A true "tab_ntf" extra opens the second tab instead of the first.
	    	if( !intent.getBooleanExtra( "tab_ntf", false ) )
	    		{
	    			showTab(0);
	    	
	    		}
	    	else
	    		{
	    			showTab(1);
	    		}
	}
	
    /**
     * Synchronized so overlapping calls on this activity run one at a time.
     */
    synchronized void showTab(int i) {
    	 
    	

        // Must come first: refreshCurrentTab builds the page for the pressed position, not for i.
        tabLayout.setPressedPos(i);

        if (currentView != null) {
          rootView.removeView(currentView);

          currentView = null;
        }

        // Reselecting the visible tab with a refresh pending rebuilds its page; any other call
        // reuses the stored view.
        if( (currentTab == i) && refreshPending ) {
          refreshPending = false;

          refreshCurrentTab();
          
          Logger.log( TAG, "showTab --> refreshPage" );
        } else {
          currentView = pageViews.get(i);
        }

        // A slot still holding its placeholder is built now; after a rebuild currentView is
        // already the new page, so it is not built twice.
        if( (currentView == null) || 
            currentView.equals(initialViews.get(i)) ) 
        {
          refreshCurrentTab();
        }

        if (currentView != null) {
        	 
          rootView.addView(currentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        } else {
          Toast.makeText(this, "该页面无法启动", Toast.LENGTH_LONG).show();
        }
        // Recorded last, so the next call's reselect check compares against the tab shown here.
        currentTab = i;
    }
    
	View createTabView( int tabPos )
	{   
		View page = null;
		String pageKey = null;

		// pageKey captures the id of the page already built in this slot, before tabKeys changes
		// below; it stays null on a first build.
		if (!pageViews.get(tabPos).equals(initialViews.get(tabPos))) {
			pageKey = "huashuoFeedView:" + tabKeys[tabPos];
		}

		// For slot 1: key "1" becomes "11" and the page starts as huashuoFeedView:11; a rebuild
		// sets pageKey to huashuoFeedView:11, starts huashuoFeedView:111, then destroys the :11
		// child.
		tabKeys[tabPos] = tabKeys[tabPos] + tabPos;

		switch (tabPos) {
		case 0:// @我

			
			// The three feed tabs start the same activity and differ only in the "k" value;
			// "refresh" tells it whether this is a rebuild.
			Intent lbbs_feedNtf = new Intent(DGCFeedActivity.this, UserFeedsActivity.class);
			lbbs_feedNtf.putExtra("user_start", false);
			lbbs_feedNtf.putExtra("k", 4);
	         
	        lbbs_feedNtf.putExtra("refresh", (pageKey != null)?true:false);

			page = getLocalActivityManager().startActivity(
					"huashuoFeedView:" + tabKeys[tabPos],
					lbbs_feedNtf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();

			break;

		case 1: // 朋友们
			Intent lbbs_feedFriend = new Intent(DGCFeedActivity.this, UserFeedsActivity.class);
			lbbs_feedFriend.putExtra("user_start", false);
			lbbs_feedFriend.putExtra("k", 2);
			
			lbbs_feedFriend.putExtra("refresh", (pageKey != null)?true:false);

			page = getLocalActivityManager().startActivity(
					"huashuoFeedView:" + tabKeys[tabPos],
					lbbs_feedFriend.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();

			break;

		case 2:
			
			Intent lbbs_feedAll = new Intent(DGCFeedActivity.this, UserFeedsActivity.class);
			lbbs_feedAll.putExtra("user_start", false);
			lbbs_feedAll.putExtra("k", 1);
	         
	        lbbs_feedAll.putExtra("refresh", (pageKey != null)?true:false);

			page = getLocalActivityManager().startActivity(
					"huashuoFeedView:" + tabKeys[tabPos],
					lbbs_feedAll.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();

			break;
		case 3:
			page = getLocalActivityManager().startActivity(
					"huashuoFeedView:" + tabKeys[tabPos],
					new Intent(DGCFeedActivity.this, LbbsLastPostsActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();

			break;
		default:
			page = getLocalActivityManager().startActivity(
					"huashuoFeedView:" + tabKeys[tabPos],
					new Intent(DGCFeedActivity.this, WhiteActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			break;

		}

		// The old child is destroyed only after its replacement has started, and only when one
		// existed.
		if (pageKey != null) {
			getLocalActivityManager().destroyActivity(pageKey, true);

			Logger.log(TAG, "destroyActivity:" + pageKey);
		}

		return page;
	
	}
	
    /**
     * Stores the new page in the pressed slot, replacing the placeholder or old page so later
     * showTab calls reuse it.
     */
    void refreshCurrentTab()
    {
      int pressedPos = tabLayout.getPressedPos();

      currentView = createTabView( pressedPos );
      pageViews.set(pressedPos, currentView);
    }
	
	
}
