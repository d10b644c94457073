/*
 * Builds the friends screen: a title bar with one action button, a search view, four function
 * entries and four collapsible tabs for recent contacts, friends, net friends and strangers. The
 * user status JSON from NotifyCenter drives the news markers, the friend-request entry and the
 * counts in the tab titles. refreshFriendCache starts an AsyncJsonTask wrapping a FriendCacheTask
 * to renew friend data. Three receivers are registered in setupViews and removed in onDestroy. Two
 * of them reload the status and refresh caches when a notification or a login change arrives.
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
import android.widget.TextView;

import selnotia.basic.SelnotiaActivityGroup;
import selnotia.cache.DataCache;
import selnotia.store.PrefStore;
import selnotia.circle.MyCirclesActivity;
import selnotia.http.HttpRequester;
import selnotia.koudaits.AppState;
import selnotia.koudaits.DGCFeedActivity;
import selnotia.koudaits.NotifyCenter;
import selnotia.koudaits.R;
import selnotia.log.AsyncJsonTask;
import selnotia.log.Logger;
import selnotia.widget.MessageDialog;
import selnotia.widget.TabVerticalLayout;
import selnotia.widget.TitleSimpleLayout;

import org.json.JSONObject;

public class DGCFriendActivity extends SelnotiaActivityGroup {

	public static String TAG = "DGCFriendActivity-TAG";

	LinearLayout rootView = null;

	PrefStore cache = null;

	int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;

	DataCache settings = null;
	
	TitleSimpleLayout titleLayout = null;
	
	UserMsgListview msgListView = null;
	
	UserFriendsListView netFriendsView = null;
	
	UserFriendsListView goodFriendsView = null;
	
	UserFriendsListView unknownFriendsView = null;
	
	TabVerticalLayout msgTab = null;
	
	TabVerticalLayout goodFriendTab = null;
	
	TabVerticalLayout netFriendTab = null;
	
	TabVerticalLayout unknownFriendTab = null;
	
	/**
	 * Each provider gets this activity and is attached to its tab in setupFriendEntries.
	 */
	TabVerticalLayout.BodyViewProvider msgTabListener = new MsgTab(this);
	
	TabVerticalLayout.BodyViewProvider goodFriendTabListener = new GoodFriendsTab(this);
	
	TabVerticalLayout.BodyViewProvider netFriendTabListener = new NetFriendsTab(this);
	
	TabVerticalLayout.BodyViewProvider unknownFriendTabListener = new UnknownFriendsTab(this);
	
	final Handler handler = new Handler();
	
	BroadcastReceiver friendChangeReceiver = new StatusBroadcastReceiver();
	
	NewsNotifyReceiver notifyReceiver = new NewsNotifyReceiver();
	
	String userStatusAction = null;
	
	/**
	 * Matches incoming actions against userStatusAction, which is set only once
	 * registerLoginStatusReceiver has run.
	 */
	BroadcastReceiver loginStatusReceiver = new UserStatusReceiver();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dgc_friend);

		cache = new PrefStore(this);

		settings = new DataCache(this);

		setupViews();

	}

	void setupViews()
	{

		registerFriendChangeReceiver();
		
		setupTitle();
		
		// Must come before loadUserStatus, because updateUserStatus writes to the tab fields
		// assigned here. While those fields are null, the first tab call throws and the rest of
		// the status update is skipped.
		setupFriendEntries();

		loadUserStatus();
		
		// 0 is used at setup and after a login change; NewsNotifyReceiver passes 1, 2 or 3 for
		// sections with news and -1 otherwise.
		refreshFriendCache(0);
		
		bindNotifyReceiver();
		
		registerLoginStatusReceiver();

	}

	void setupTitle()
	{
		titleLayout = (TitleSimpleLayout) this.findViewById(R.id.title_area);
		
		titleLayout.setOPListener(new TitleOpListener(this));
		
		titleLayout.setOPDrawable(R.drawable.dgc_friend_title_jia_selector);
		
		titleLayout.setButtonsVisible(false, true);
		
		titleLayout.setTitle(getString(R.string.dgc_friend));
	}

	void loadUserStatus()
	{

		JSONObject statusJSON = NotifyCenter.getUserStatus(this);

		updateUserStatus(statusJSON);
	}
	
	void refreshFriendCache(int newsNo){
		
		// A negative number starts no task.
		if(newsNo < 0) return;
		
		Logger.debug(TAG, "into refreshFriendCache()");

		// 异步刷新好友相关缓存.
		HttpRequester friendHttpRequester = new HttpRequester(cache);
		
		// Every call builds four new requesters on the same PrefStore, so each task gets its own.
		HttpRequester msgListRequester = new HttpRequester(cache);

		HttpRequester goodFriendsRequester = new HttpRequester(cache);

		HttpRequester netFriendsRequester = new HttpRequester(cache);

		// 执行异步任务.
		new AsyncJsonTask(
				new FriendCacheTask(
						this,
						newsNo,
						friendHttpRequester,
						msgListRequester,
						goodFriendsRequester,
						netFriendsRequester),
				null)
				.execute(new String[] {});
	}

	View createSearchView()
	{

		return new UserFriendsSearchLayout(this);
	}

	void setupFriendEntries()
	{
		rootView = (LinearLayout) findViewById(R.id.root_view);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Index 0 puts the search view ahead of every child already in root_view, at full width
		// and its own height.
		rootView.addView(createSearchView(), 0, params);
		
		// The friend-request entry starts hidden; updateUserStatus shows it once freq_cnt is above
		// zero.
		setFriendReqEntry(false);

		setFeedEntry();
		
		setCircleEntry();
		
		setNearbyEntry();
		
		msgTab = (TabVerticalLayout)findViewById(R.id.msg_list);
		
		goodFriendTab = (TabVerticalLayout)findViewById(R.id.good_friend);
		
		netFriendTab = (TabVerticalLayout)findViewById(R.id.net_friend);
		
		unknownFriendTab = (TabVerticalLayout)findViewById(R.id.unkown_friend);
		
		msgTab.setTabLisenter(msgTabListener);
		
		goodFriendTab.setTabLisenter(goodFriendTabListener);
		
		netFriendTab.setTabLisenter(netFriendTabListener);
		
		unknownFriendTab.setTabLisenter(unknownFriendTabListener);
		
		msgTab.initTab("最近联系", false);
		
		goodFriendTab.initTab("朋友", false);
		
		netFriendTab.initTab("网友", false);
		
		unknownFriendTab.initTab("陌生人", false);
	}

	void setNewsVisible(int resId, boolean isVis)
	{

		View entryView = findViewById(resId);

		if (entryView != null) {

			View newsView = entryView.findViewById(R.id.news);

			if (newsView != null) {

				newsView.setVisibility(isVis ? View.VISIBLE : View.GONE);
			}
		}
	}

	void setupFunctionEntry(int resId, int iconRes, int titleRes, int infoRes,
			Class<?> targetClass, boolean isVis)
	{

		// resId must name a view in this layout that holds logo, title and info children, or the
		// calls below throw NullPointerException.
		View funcTab = findViewById(resId);

		funcTab.findViewById(R.id.logo).setBackgroundResource(iconRes);

		TextView titleView = (TextView) funcTab.findViewById(R.id.title);

		TextView infoView = (TextView) funcTab.findViewById(R.id.info);

		titleView.setText(getString(titleRes));

		infoView.setText(getString(infoRes));

		// 为func_tab添加点击事件监听器.
		funcTab.setOnClickListener(new FunctionClickListener(this, targetClass, resId));

		// GONE rather than INVISIBLE, so a hidden entry takes no layout space.
		funcTab.setVisibility(isVis ? View.VISIBLE : View.GONE);
	}
	
	boolean checkLoggedIn(){
		
		boolean ret = false;
		
		final String login_phone = cache.getValue("login_phone");
		final String ibg_udid = cache.getValue("ibg_udid");
		
		Logger.debug(TAG,"udid:"+login_phone+" ibg_udid:"+ibg_udid);
		
		// Counts as logged in only when login_phone is present and equals ibg_udid. For example, a
		// null login_phone opens the login dialog and returns false.
		if(login_phone!=null && login_phone.equals(ibg_udid)){
			
			ret = true;
			
		}else{
			
			showLoginDialog();
			
			ret = false;
		}
		
		return ret;
	}
	
	void showLoginDialog()
	{
		MessageDialog dialog = MessageDialog.create(this);

		dialog.setTitle("您未登录帐号").setMessage(
				"1、您已经注册帐号，请登录。\n" + 
				"2、未注册帐号，请花1分钟即可完成注册。\n").addButton("注册", 1,
				new RegisterClickListener(this)).addButton("登录", 2, new LoginClickListener(this)).addButton("取消", 4,
				new CancelClickListener(this));

		dialog.show();
	}

	void setFriendReqEntry(boolean isVis)
	{

		setupFunctionEntry(R.id.friend_req_area, R.drawable.dgc_friend_req, R.string.dgc_friend_function_req_title,
				R.string.dgc_friend_function_req_info, UserFriendReqListActivity.class,isVis);

		// setupFunctionEntry already shows or hides the whole entry; this sets its news marker to
		// the same state.
		setNewsVisible(R.id.friend_req_area, isVis);

	}

	void setFeedEntry()
	{
		// 设置朋友动态功能入口.
		setupFunctionEntry(R.id.friend_feed_area, R.drawable.dgc_friend_feeds, R.string.dgc_friend_function_feed_title,
				R.string.dgc_friend_function_feed_info, DGCFeedActivity.class,true);

	}
	
	void setCircleEntry(){
		// 设置朋友圈功能入口.
		setupFunctionEntry(R.id.friend_circle_area, R.drawable.dgc_friend_circle, R.string.dgc_friend_function_circle_title,
				R.string.dgc_friend_function_circle_info, MyCirclesActivity.class,true);

	}
	
	void setNearbyEntry(){
		// 设置周边人功能入口.
		setupFunctionEntry(R.id.friend_nearby_area, R.drawable.dgc_friend_nearby, R.string.dgc_friend_function_nearby_title,
				R.string.dgc_friend_function_nearby_info, DGCNearbyUsersActivity.class,true);
	}

	void updateUserStatus(JSONObject statusJSON)
	{
		
		// A null status leaves every marker and count unchanged.
		if(statusJSON == null) return;
		
		Logger.debug(TAG, "user-status-json:" + statusJSON.toString());

		if (statusJSON != null) {

			try {

				// When ret is false, nothing on screen changes.
				boolean ret = statusJSON.getBoolean("ret");

				if (ret) {

					// getInt throws for a missing key, so the catch ends the update at that point
					// and keeps earlier changes. For example, a missing circle_cnt still leaves
					// the tab markers and the request entry updated.
					int gf_new = statusJSON.getInt("gf_new");

					int nf_new = statusJSON.getInt("nf_new");
					
					int umsg_new = statusJSON.getInt("umsg_new");

					if(gf_new>0){
						goodFriendTab.showNews();
					}else{
						goodFriendTab.hideNews();
					}
					
					if(nf_new>0){
						netFriendTab.showNews();
					}else{
						netFriendTab.hideNews();
					}
					
					if(umsg_new>0){
						msgTab.showNews();
					}else{
						msgTab.hideNews();
					}

					// Example: freq_cnt 3 shows the request entry with its news marker and logs
					// the count; 0 hides both.
					int freq_cnt = statusJSON.getInt("freq_cnt");

					if (freq_cnt > 0) {
						
						setFriendReqEntry(true);
						
					}else{
						
						setFriendReqEntry(false);
					}

					

					if (freq_cnt > 0) {

						Logger.info(TAG, "freq_cnt:" + freq_cnt);
					}

					setNewsVisible(R.id.friend_circle_area, statusJSON.getInt("circle_cnt") > 0);
					
					setNewsVisible(R.id.friend_feed_area, statusJSON.getInt("feed_cnt") > 0);

					// 更新各个分区数量
					updateFriendCounts(statusJSON);

				}
			} catch (Exception e) {

				Logger.debug(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));

			}
		}
	}

	void registerFriendChangeReceiver()
	{
		
		IntentFilter friendFilter = new IntentFilter("com.selnotia.sns.user_friend.change_page");

		registerReceiver(friendChangeReceiver, friendFilter);
		
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver(friendChangeReceiver);
		
		unbindNotifyReceiver();
		
		unregisterLoginStatusReceiver();

		super.onDestroy();
	}
	
	class StatusBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent !=null){
				
				String op = intent.getStringExtra("op");
				
				// Only logs; no view or cache is touched.
				if(op != null && op.equals("status")){
					
					Logger.debug(TAG, "get broadcast op:"+op);
				}
			}
		}
	}
	
	void updateFriendCounts(JSONObject statusJSON){
		
		if(statusJSON!=null){
			
			try {
				// All three counts are read before any title is set, so one missing key leaves
				// every title and the cache unchanged.
				int gf_cnt = statusJSON.getInt("gf_cnt");
				int nf_cnt = statusJSON.getInt("nf_cnt");
				int uf_cnt = statusJSON.getInt("uf_cnt");
				
				// Example: gf_cnt 5 gives the friends tab the title 朋友(5).
				goodFriendTab.setTitle("朋友("+gf_cnt+")");
				
				netFriendTab.setTitle("网友("+nf_cnt+")");
				
				unknownFriendTab.setTitle("陌生人("+uf_cnt+")");
				
				// The whole status JSON is cached per user under user-friend-cnt: plus the
				// ibg_udid.
				cache.put("user-friend-cnt:"+cache.getValue("ibg_udid"), statusJSON.toString(), "");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	class NewsNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			Logger.debug(TAG, "newsNotifyReceiver-onReceive:"+AppState.notifyCenter);
			
			// Redraws from the status first; the same status is then read again to choose which
			// caches to refresh.
			loadUserStatus();
			
			JSONObject statusJSON = NotifyCenter.getUserStatus(DGCFriendActivity.this);
			
			try {
				
				// Sections are refreshed independently: 1 for messages when umsg_new is above
				// zero, 2 for friends, 3 for net friends, and -1 (skipped) otherwise. A null
				// status or a missing key throws, and the empty catch skips that refresh and the
				// ones after it.
				refreshFriendCache(statusJSON.getInt("umsg_new") > 0 ? 1 : -1);
				
				refreshFriendCache(statusJSON.getInt("gf_new") > 0 ? 2 : -1);
				
				refreshFriendCache(statusJSON.getInt("nf_new") > 0 ? 3 : -1);
				
			} catch (Exception e) {
			}
		}
	}
	
	void bindNotifyReceiver(){
		Logger.debug(TAG,"into bindNotifyBroadcastReceiver!");
		
		IntentFilter filter = new IntentFilter("notify-center:action");

		registerReceiver(notifyReceiver, filter);
	}
	
	void unbindNotifyReceiver(){
		Logger.debug(TAG,"into unbindNotifyBroadcastReceiver!");
		
		if(!this.getIntent().getBooleanExtra("user_start", true)){
			unregisterReceiver(notifyReceiver);
		}
	}
	
	void registerLoginStatusReceiver(){
		// Kept in a field so UserStatusReceiver can compare incoming actions with it.
		userStatusAction = getResources()
				.getString(R.string.user_login_status_action);
		
		IntentFilter filter = new IntentFilter(userStatusAction);
		
		registerReceiver(loginStatusReceiver, filter);
	}
	
	void unregisterLoginStatusReceiver(){
		try{
			// An exception from unregistering is only printed, so onDestroy still reaches
			// super.onDestroy.
			unregisterReceiver(loginStatusReceiver);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	class UserStatusReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action!=null 
					&& action.equals(userStatusAction)){
				loadUserStatus();
				
				// A login change reloads the status markers and runs the same refresh as at setup.
				refreshFriendCache(0);
			}
		}
		
	}

}
