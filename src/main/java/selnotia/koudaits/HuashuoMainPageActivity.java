/*
 * Hosts the content of each tab as an embedded activity started through the group's
 * LocalActivityManager and places its window view in rootView. Every tab begins as a white
 * placeholder view, and showTab builds the real content the first time its tab is selected, or
 * again when a refresh is pending. Each rebuild starts the activity under a new id and then
 * destroys the previous one. isLoginMatchesUdid compares two stored preference values.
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
import selnotia.store.PrefStore;
import selnotia.image.AvatarLoader;
import selnotia.lbbs.LbbsFlagPostsActivity;
import selnotia.lbbs.LbbsHotPostsActivity;
import selnotia.lbbs.LbbsHotVisitorsActivity;
import selnotia.lbbs.LbbsLastPostsActivity;
import selnotia.log.Logger;
import selnotia.widget.TabColorLayout;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.List;

public class HuashuoMainPageActivity extends SelnotiaActivityGroup{

	
	public String logTag = "HuashuoMainPageActivity-TAG";
	
    LayoutInflater inflater; 
    List<View> tabViews;
     
    AvatarLoader avatarLoader = null;
    TabColorLayout tabLayout = null;
    LinearLayout rootView = null;
    View currentView = null;
    
    /**
     * -1 means no tab shown yet, so the first showTab(0) always builds and attaches a view.
     */
    int currentPos = -1;
    
    /**
     * Kept apart from tabViews so that identity with the placeholder shows a tab has not been
     * built yet.
     */
    List<View> placeholderViews = new ArrayList<View>();
    /**
     * Only read and cleared in this class; when true, selecting the tab already shown rebuilds it.
     */
    boolean needRefresh = false;
    /**
     * Each rebuild appends the position digit, so tab 1 is started as "huashuoMainView:11", then
     * "huashuoMainView:111", giving every rebuild a new id.
     */
    String[] tabIds = {
    		"0", "1", "2", "3", "4"
    };
	
    TitleSimpleLayout titleLayout = null;
    
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.huashuo_main_page);
        
        avatarLoader = new AvatarLoader(this);
        avatarLoader.defaultResId = R.drawable.nm;
        
        // 1. create title
        initTitle();
        
        // 2. create the tabs
        initTabs();
        
    }
    
    
    void initTitle(){
    	titleLayout = (TitleSimpleLayout)findViewById(R.id.title_area);
    	titleLayout.setTitle("焦点坊坛");
    	titleLayout.setButtonsVisible(true, true);
    	titleLayout.setOPText("发帖", 18.0f, R.color.post_send);
    	titleLayout.setOPListener(new HuashuoMainPagePostClickListener(this));
    }
    
    void initTabs(){
    	rootView = (LinearLayout)findViewById(R.id.root_view);
    	tabLayout = (TabColorLayout)findViewById(R.id.tab);
    	
    	tabLayout.addTab("最新互动", new HuashuoMainPageFirstTabClickListener(this));
    	tabLayout.addTab("推荐话题", new HuashuoMainPageSecondTabClickListener(this));
    	tabLayout.addTab("热门话题", new HuashuoMainPageThirdTabClickListener(this));
    	
    	tabLayout.setTipsTextSize(14.0f);
        
        tabViews = new ArrayList<View>();
    	
        inflater = getLayoutInflater();
        
        // placeholder views; the real tab content is created on first show
        for (int i = 0; i < tabLayout.getTabNum(); i++){
        	View v = inflater.inflate(R.layout.white_bg, null);
        	
        	tabViews.add(v);
        	placeholderViews.add(v);
        }
        
        // Called only after tabViews and placeholderViews hold an entry for every tab, since
        // showTab indexes both.
        showTab(0);
    }
    
    /**
     * setPressedPos must run first, because refreshCurrentTab picks the tab to build from the
     * pressed position, not from pos.
     */
    void showTab(int pos){
    	tabLayout.setPressedPos(pos);
    	
    	// Selecting the tab already shown only updates the pressed state, unless a refresh is pending.
    	if (currentPos != pos || needRefresh){
    		
    		if (currentView != null){
    			rootView.removeView(currentView);
    			currentView = null;
    		}
    		
    		if (currentPos == pos && needRefresh){
    			needRefresh = false;
    			refreshCurrentTab();
    			Logger.log(logTag, "showTab --> refreshPage");
    		}
    		else{
    		    currentView = tabViews.get(pos);
    		}
    		
    		// Builds a tab still holding its placeholder; on the refresh path it runs only when
    		// the rebuild just returned null, trying once more.
    		if (currentView == null || currentView.equals(placeholderViews.get(pos))){
    			refreshCurrentTab();
    		}
    		
	    	if (currentView != null){
	    	    rootView.addView(currentView, new LinearLayout.LayoutParams(
	    			 	              LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));	    
	    	}
	    	else{
	    		Toast.makeText(this, "该页面无法启动", Toast.LENGTH_LONG).show();
	    	}
	    	
	    	currentPos = pos;
    	}
    }
    
    /**
     * destroyId is taken before tabIds changes, so it names the activity being replaced; it is
     * destroyed only after the new one has started.
     */
    View createTabView(int pos){
    	View ret = null;
     
    	String destroyId = null;
    	
    	if (!tabViews.get(pos).equals(placeholderViews.get(pos))){
    		destroyId = "huashuoMainView:" + tabIds[pos];
    	}
    	
    	tabIds[pos] = tabIds[pos] + pos;
    	
    	switch (pos){
        case 0:
        	Intent lastPostsIntent = new Intent(this, LbbsLastPostsActivity.class);
        	
        	lastPostsIntent.putExtra("user_start", false);
        	
        	ret = this.getLocalActivityManager().startActivity("huashuoMainView:" + 
        			tabIds[pos], lastPostsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
           	break;
           	
        case 1:
        	Intent flagPostsIntent = new Intent(this, LbbsFlagPostsActivity.class);
        	flagPostsIntent.putExtra("user_start", false);
        	// Only this tab's intent carries title_pos, set to 2.
        	flagPostsIntent.putExtra("title_pos", 2);
        	
        	ret = this.getLocalActivityManager().startActivity("huashuoMainView:" + 
        			tabIds[pos], flagPostsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
               	break;
               	
        case 2:
            Intent hotPostsIntent = new Intent(this, LbbsHotPostsActivity.class);
            hotPostsIntent.putExtra("user_start", false);
            
            ret = this.getLocalActivityManager().startActivity("huashuoMainView:" + 
                    tabIds[pos], hotPostsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
               break;	
        case 3:		
        	Intent hotVisitorsIntent = new Intent(this, LbbsHotVisitorsActivity.class);
        	hotVisitorsIntent.putExtra("user_start", false);
        	
        	ret = this.getLocalActivityManager().startActivity("huashuoMainView:" + 
        			tabIds[pos], hotVisitorsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
               break;
               
               
        default:
        	ret = this.getLocalActivityManager().startActivity("huashuoMainView:" + 
        			tabIds[pos], new Intent(this, WhiteActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
               break;
               
    	}		
    	
    	if (destroyId != null){
    		this.getLocalActivityManager().destroyActivity(destroyId, true);
    	    Logger.log(logTag, "destroyActivity:" + destroyId);
    	}

    	return ret;
    }
    
    /**
     * Builds the pressed tab and stores the view in tabViews, so later showTab calls reuse it
     * instead of rebuilding.
     */
    void refreshCurrentTab(){
    	int pos = tabLayout.getPressedPos();
    	currentView = createTabView(pos);
    	
    	tabViews.set(pos, currentView);
    }
    
    /**
     * True only when login_phone is stored and equal to the stored ibg_udid; both values are
     * logged first.
     */
    boolean isLoginMatchesUdid(){
    	PrefStore pStore = new PrefStore(this);
    	
    	String loginPhone = pStore.getValue("login_phone");
    	String ibgUdid = pStore.getValue("ibg_udid");
    	
    	Logger.log(logTag, "udid:" + loginPhone + " ibg_udid:" + ibgUdid);
    	
    	return (loginPhone != null && loginPhone.equals(ibgUdid));
    }
}
