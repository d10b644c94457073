/*
 * Hosts the friends screen: a search view placed above four vertical tabs for recent contacts,
 * friends, net friends and strangers, whose bodies come from provider objects. On creation it
 * registers a receiver for the change_page broadcast, shows friend counts cached in preferences
 * under a key per udid, and posts a user-status request. A status reply read from userStatus sets
 * each tab's new-item marker and count title. That reply is also saved under "user_status" and
 * broadcast on the user_friends_view action. A change_page broadcast with op "status" asks for
 * status again, but requestUserStatus sends a request only while statusRequested is false.
 */
package selnotia.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import selnotia.basic.SelnotiaActivityGroup;
import selnotia.cache.DataCache;
import selnotia.store.PrefStore;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.TabVerticalLayout;

import org.json.JSONObject;

public class UserFriendsActivityGroup extends SelnotiaActivityGroup {
	public static String LOG_TAG = "UserFriendsActivityGroup-TAG";

	LinearLayout rootLayout = null;

	TabVerticalLayout recentTab,goodFriendTab,netFriendTab,unknownFriendTab;
	View recentView, goodFriendsView,netFriendsView,unknownFriendsView;

	PrefStore prefs = null;
	int intentFlags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
	DataCache configHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    this.setContentView(R.layout.user_friends_group);
	    
	    prefs = new PrefStore(this);
	    
	    configHelper = new DataCache(this);
	    
	    init();
	}
	
	void init(){
		// Registered here and unregistered in onDestroy.
		registerChangeReceiver();
		
		initTabs();
		loadCachedCounts();
		
		requestUserStatus();
	}
	
	/**
	 * Shows the last saved counts before the network reply arrives. A missing or malformed value
	 * makes the JSONObject constructor throw, and the tabs keep their plain titles.
	 */
	void loadCachedCounts(){
		String tmp = prefs.getValue("user-friend-cnt:"+
				prefs.getValue("ibg_udid")
				);		
				
		try{
			JSONObject json = new JSONObject(tmp); 
			showFriendCounts(json);
			
		}catch(Exception e){
			//
		}
		
	}

	View createSearchView(){
		return new UserFriendsSearchLayout(this);
	}
	
	void initTabs(){
		rootLayout = (LinearLayout)this.findViewById(R.id.root_view);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Index 0 puts the search view above the children already in the layout.
		rootLayout.addView(createSearchView(),0,lp);

		recentTab = (TabVerticalLayout)findViewById(R.id.msg_list);
		goodFriendTab = (TabVerticalLayout)findViewById(R.id.good_friend);
		netFriendTab = (TabVerticalLayout)findViewById(R.id.net_friend);
		unknownFriendTab = (TabVerticalLayout)findViewById(R.id.unkown_friend);
		
		recentTab.setTabLisenter(recentTabListener);
		goodFriendTab.setTabLisenter(goodFriendTabListener);
		netFriendTab.setTabLisenter(netFriendTabListener);
		unknownFriendTab.setTabLisenter(unknownFriendTabListener);
		
		recentTab.initTab("最近联系",false);
		goodFriendTab.initTab("朋友",false);
		netFriendTab.initTab("网友",false);
		unknownFriendTab.initTab("陌生人",false);
	}
	
	final Handler handler = new Handler();
    

    boolean statusRequested = false;
	/**
	 * The first call sets statusRequested, and later calls send nothing while it stays true.
	 */
	void requestUserStatus(){
		if(! statusRequested) {
		  statusRequested = true;
		  HttpAsyncClient hc = new HttpAsyncClient(prefs);			  
		  hc.postByResource(R.string.sns_user_status_url, 
                new StatusResponseCallback(this), 
                "uid",prefs.getValue("ibg_udid")
          );
		}
	}
	
	JSONObject userStatus = null;
	final Runnable statusRunnable = new ShowStatusRunnable(this);
	
	/**
	 * Does nothing unless the reply has ret true. A missing gf_new, nf_new or umsg_new field
	 * throws before any tab changes.
	 */
	void applyUserStatus(){
		if( userStatus != null){
			Logger.log(LOG_TAG,"user-status-json:"+userStatus.toString());
		}
        
        final JSONObject ret = userStatus;
		try{
			if(	(ret != null) &&
				(ret.getBoolean("ret") ) 
			){
				int gfNew = ret.getInt("gf_new");
				int nfNew = ret.getInt("nf_new");
				int umsgNew = ret.getInt("umsg_new");
				
				// Any positive count shows the tab's marker; zero or less hides it.
				if(gfNew>0){
					goodFriendTab.showNews();
				}else {
					goodFriendTab.hideNews();
				}
					
				if(nfNew>0){
					netFriendTab.showNews();
				}else {
					netFriendTab.hideNews();
				}
				
				if(umsgNew>0){
					this.recentTab.showNews();
				}else {
					this.recentTab.hideNews();
				}
					
				showFriendCounts(ret);

				// Saved under the same key name that UserFriendsMoreActivity reads for its request
				// badge.
				prefs.put("user_status",ret.toString(),"");
				Intent intent = new Intent(
			    	getString(R.string.user_friends_view_action)
			    );
				intent.putExtra("user_status",ret.toString());
										
			    sendBroadcast(intent);	
				
			}	
		}catch(Exception e){
			Logger.log(LOG_TAG, "" + (e != null ? e.getLocalizedMessage():"null"));
		}        
		
	}
	
    BroadcastReceiver changePageReceiver = new ChangePageReceiver();

	void registerChangeReceiver(){
		IntentFilter filter = new IntentFilter("com.selnotia.sns.user_friend.change_page");
		this.registerReceiver(changePageReceiver,filter);
	}
	
	/**
	 * UserFriendReqListActivity sends this broadcast after showing a page of requests.
	 */
	class ChangePageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context ctx, Intent intent) {
		
			if(intent != null){
			  String op = intent.getStringExtra("op");
			  
			  if(op != null && op.equals("status") ){
				  Logger.log(LOG_TAG,"get broadcast op:"+op);
				  
				  requestUserStatus();
			  }
			}
		}    	
    }
	
	@Override
	public void onDestroy(){
		this.unregisterReceiver(this.changePageReceiver);
		
		super.onDestroy();
	}

    /**
     * All three counts are read before any title changes, so a reply missing one of them changes
     * nothing and is not cached. A complete reply is cached for loadCachedCounts.
     */
    void showFriendCounts(JSONObject ret){
		if(ret == null) return;
		 
		try{
			int gf_cnt = ret.getInt("gf_cnt");
			int nf_cnt = ret.getInt("nf_cnt");
			int uf_cnt = ret.getInt("uf_cnt");
			
			goodFriendTab.setTitle("朋友(" + gf_cnt + ")");
			netFriendTab.setTitle("网友(" + nf_cnt + ")");
			unknownFriendTab.setTitle("陌生人(" + uf_cnt + ")");
			
			prefs.put("user-friend-cnt:"+
					prefs.getValue("ibg_udid"),
					ret.toString(),
					""
					);		
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
	TabVerticalLayout.BodyViewProvider recentTabListener = new RecentTabListener(this);
	TabVerticalLayout.BodyViewProvider goodFriendTabListener = new GoodFriendsTabFactory(this);
	TabVerticalLayout.BodyViewProvider netFriendTabListener = new NetFriendsTabFactory(this);
	TabVerticalLayout.BodyViewProvider unknownFriendTabListener = new UnknownFriendsTabFactory(this);
}
