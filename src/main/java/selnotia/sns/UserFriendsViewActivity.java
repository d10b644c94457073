package selnotia.sns;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import selnotia.basic.SelnotiaActivityGroup;
import selnotia.basic.WhiteActivity;
import selnotia.circle.MyCirclesActivity;
import selnotia.image.AvatarLoader;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.widget.TabColorLayout;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**************************************************
 * Activity group hosting the friends tabs.
 * 
 *************************************************/
public class UserFriendsViewActivity extends SelnotiaActivityGroup{
	 
	
	 public String logTag="UserFriendsViewActivity-TAG";
	
	 
	 AvatarLoader imageLoader=null;
	 TabColorLayout tabLayout=null;
	 ViewPager viewPager=null;
	 LayoutInflater inflater;
	 List<View> pages;
	 List<View> cachedPages =  new ArrayList<View>();
	 LinearLayout rootView=null;
	 View currentView =null;
	 int currentPos = -1;
	 
	 
	 boolean needRefresh = false;
	 
	 String[] tabIds = new String[]{"0","1","2","3","4"};
	 
	 TitleLayout titleLayout=null;
	 
	 /**
	  * Registered in onCreate and unregistered in onDestroy.
	  */
	 BroadcastReceiver receiver = new UserFriendsReceiver();
	 
	 
	 class UserFriendsReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(logTag, "into MyBroadcastReceiver-onReceive");
			 
			if(intent==null)
				return;
			
			// A "user_status" extra takes priority, and then "op" is ignored.
			String info = intent.getStringExtra("user_status");
			
			if(info!=null){
				updateNewsBadges(info);
			}else{
				String op = intent.getStringExtra("op");
				if(op!=null && op.equals("refresh")){
						// Both lists are emptied before createPageViews appends to cachedPages.
						// Otherwise placeholder indexes would no longer match their tabs.
						pages.clear();
						cachedPages.clear();
						createPageViews();
						showTab(0);
						Logger.log(logTag, "into MyBroadcastReceiver:"+op);						
				}
			}
		}
	 }

	 
	 @SuppressWarnings("deprecation")
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Window features must be requested before setContentView.
	        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.user_friends_view);
	        
	        imageLoader=new AvatarLoader(this);
	        imageLoader.defaultResId=R.drawable.nm;
	        
	        this.registerStatusReceiver();
	        
	        this.initTitle();
	        this.initTabs();
	        
	}
	 
	 
	 void initTitle(){
		    titleLayout=(TitleLayout)this.findViewById(R.id.title_area);
		    titleLayout.setTitle("朋友");
		    titleLayout.showButtons(false, false, false);
		    titleLayout.setVisibility(View.GONE);
		}
	 
	 
	 @Override
	 public void onNewIntent(Intent newIntent) {
		 super.onNewIntent(newIntent);
		 
		 // Must set the new Intent to the activity,
		 // then getIntent returns the newest intent...
		 this.setIntent(newIntent);
	 }
	 
	
	 
		
	
	  /**
	   * Tabs 0 to 2 map to the activities started in getTabView.
	   */
	  void initTabs(){
		   rootView=(LinearLayout)this.findViewById(R.id.root_view);
		   tabLayout=(TabColorLayout)this.findViewById(R.id.tab);
		   tabLayout.insertTab(0,"好友", new FriendsTabListener(this));
		   tabLayout.insertTab(1,"云通讯录", new CircleTabListener(this));
		   tabLayout.insertTab(2,"管理", new ManageTabListener(this));
		   
		   tabLayout.updateMoreButton();
		  
		   createPageViews();
		   showTab(0);
	  }
	  
	  
	  /**
	   * One placeholder per tab, stored in both pages and cachedPages. A page still equal to its
	   * cachedPages entry means that tab's activity has not been started.
	   */
	  void createPageViews(){
		   pages = new ArrayList<View>();
		   inflater = this.getLayoutInflater();
		   for(int i=0;i<tabLayout.getTabNum();i++){
			    View v = inflater.inflate(R.layout.white_bg, null);
			    pages.add(v);
			    cachedPages.add(v);
		   }
	  }
	  
	  
	  void showTab(int pos){
		  
		  // Set first, because refreshCurrentTab reads the position from tabLayout, not from pos.
		  tabLayout.setPressedPos(pos);
		  if(this.currentView!=null){
			  rootView.removeView(this.currentView);
			  currentView = null;
		  }
		  
		  // Showing the current tab again with needRefresh set restarts its activity once.
		  if(this.currentPos==pos && this.needRefresh==true){
			  this.needRefresh = false;
			  refreshCurrentTab();
			  Logger.log(logTag, "showTab --> refreshPage");
		  }else
			  currentView=pages.get(pos);
		  
		  // a placeholder page has not been started yet
		  if(currentView==null ||currentView.equals(cachedPages.get(pos))){
			  refreshCurrentTab();
		  }
			  
		 if(currentView!=null)
		  	rootView.addView(currentView,new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.FILL_PARENT
	  			  ,LinearLayout.LayoutParams.FILL_PARENT
		  	  	  ));
		 else
			 Toast.makeText(this, "该页面无法启动", Toast.LENGTH_LONG).show();
		  	
		 this.currentPos = pos;
		 
	  }
	  
	
	  
	Intent buildTabIntent(Class<?> activityClass)
	{
		// Inside an activity group, the intent is built on the parent.
		Activity ctx = this.getParent() != null ? this.getParent():this;
		
		Intent intent =  new Intent(ctx, activityClass);
		intent.putExtra("user_start", false);
		return intent;
	}		
	  

	  
	  
	 View getTabView(int pos){
		  Intent intent=null;
		  String shouldDestroyId = null;
		  
		  // A started page no longer equals its placeholder. The destroy id is built from the id
		  // before the append below.
		  if(!pages.get(pos).equals(cachedPages.get(pos))){
			  shouldDestroyId = "huashuoFeedView:"+this.tabIds[pos];
		  }
		 
		   // Appends the position so each start uses a new manager id: tab 1 goes "1", "11",
		   // "111". A reused id would let the manager keep the existing activity under that id.
		   this.tabIds[pos] += pos;
		  
		  Activity ctx = this.getParent() != null ? this.getParent():this;
		  
		  Logger.log(logTag, "getInstanceView-pos:"+pos 
				  +" context:"+ctx
				  +"\n getLocalActivityManager():"+this.getLocalActivityManager()
						  );
		  
		  View v = null;
		  
		  // tabIds has five entries, so pos must be below 5. Positions past 2 get WhiteActivity.
		  switch(pos){
		     case 0:intent = this.buildTabIntent(UserFriendsActivityGroup.class)
		    		 .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	
		        v = this.getLocalActivityManager().startActivity("view:" + this.tabIds[pos], intent).getDecorView();
		        break;
		     case 1:intent=this.buildTabIntent(MyCirclesActivity.class)
		    		 .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				v = this.getLocalActivityManager().startActivity("view:" + this.tabIds[pos], intent).getDecorView();
		        break;
		     case 2:intent=this.buildTabIntent(UserFriendsMoreActivity.class)
		    		 .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				v = this.getLocalActivityManager().startActivity("view:" + this.tabIds[pos], intent).getDecorView();
		        break;
		    default:intent=this.buildTabIntent(WhiteActivity.class)
		    		.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        v = this.getLocalActivityManager().startActivity("view:"+this.tabIds[pos], intent).getDecorView();
				 break;
		   }
		  	
		  // Destroying runs only after the new activity has been started.
		  if(shouldDestroyId!=null){
			  this.getLocalActivityManager().destroyActivity(shouldDestroyId, true);
			  Logger.log(logTag, "destroyActivity:"+shouldDestroyId);
		  }
		  
		  return v;
	}
	
	 
	  
	 void refreshCurrentTab(){
		  int pos = tabLayout.getPressedPos();
		  View v = getTabView(pos);
		  currentView=v;
		  pages.set(pos, v);
	 }
	 
	 
	 
	 void registerStatusReceiver(){
		    
			String action = this.getString(
						R.string.user_friends_view_action);
			
			IntentFilter filter = new IntentFilter(action);
			Intent intent = this.registerReceiver(receiver, filter);
			
			Logger.log(logTag, "regist receiver:"+intent);
		}

	 
	 void updateNewsBadges(String info){
		 if(info==null)
			 return;
		 try{
			 // All three keys are read before any badge is set, so a status missing any of them
			 // changes nothing. Badges are only set here, never cleared.
			 JSONObject json = new JSONObject(info);
			 // value unused, but a status without it is rejected
			 json.getInt("umsg_new");
			 int fCount=json.getInt("freq_cnt");
			 int cCount=json.getInt("circle_cnt");
			 // circle_cnt marks tab 1 and freq_cnt marks tab 2.
			 if(cCount>0){
				 tabLayout.setTabUnread(1, true);
				 Logger.log(logTag, "tabLayout.showNews(1,true)");
			 }
			 if(fCount>0){
				 tabLayout.setTabUnread(2, true);
				 Logger.log(logTag, "tabLayout.showNews(2,true)");
			 }
		 }catch(Exception e){
			 e.getStackTrace();
		 }
	 }
	
	 
	 @Override
	 public void onDestroy(){	    
	    // Pairs with registerStatusReceiver in onCreate.
	    this.unregisterReceiver(receiver); 
	    super.onDestroy();
	 }
	 
	
	
}
