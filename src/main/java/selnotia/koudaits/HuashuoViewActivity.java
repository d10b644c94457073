/*
 * Hosts a bottom bar of four tabs (channel, feed, friends, more) and draws each tab's activity
 * itself. The TabHost content area is hidden; showTab and loadTab start the tab's activity through
 * the local activity manager, place its decor view in the root layout above the tab host, and
 * destroy the other tabs' activities. In outer mode, onCreate picks the first tab from the
 * intent's "tab_id" and schedules delayed startup tasks. Inner mode shows only the last tab. The
 * class also keeps at most one audio view playing, and it feeds Baidu location fixes into the
 * application and the preferences.
 */
package selnotia.koudaits;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ljp.laucher.util.LauncherConfig;

import selnotia.basic.UserHomeActivity;
import selnotia.basic.WhiteActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.pindao.PindaoActivity;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoPrefs;
import selnotia.net.ServicePathManager;
import selnotia.sns.UserCsHistoryActivity;
import selnotia.sns.UserFriendsViewActivity;
import selnotia.store.PrefStore;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.widget.AudioPlayLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class HuashuoViewActivity extends TabActivity 
implements AudioPlayLayout.AudioPlayListener
{
	public static String logTag = "HuashuoViewActivity-TAG";

	/**
	 * Tab titles serve as TabSpec tags and as the ids that tabIndexOf matches. TAB_TITLES,
	 * TAB_ACTIVITIES, TAB_ICONS and tabFlags are parallel arrays indexed by tab position.
	 */
	public static String [] TAB_TITLES = { "频道", "动态", "朋友" , "更多" }; 
	public static Class<?> [] TAB_ACTIVITIES = { PindaoActivity.class, HuashuoFeedActivity.class, 
		UserFriendsViewActivity.class, HuashuoSettingActivity.class }; 

	public static int [] TAB_ICONS = { R.drawable.bottom_channel_selector, 
		R.drawable.bottom_message_selector, R.drawable.bottom_friend_selector, 
		R.drawable.bottom_more_selector };

	public static PindaoPrefs pindaoData = null;

	public static String APP_START_TIME_KEY = "app-start-time";

	final static Handler MAIN_HANDLER = new Handler();  

	Intent launchIntent = null;
	String pendingTabId = null;

	PrefStore prefs;

	TabHost tabHost = null;
	TabWidget tabWidget = null;
	RelativeLayout rootLayout = null;

	HashMap<String, View> tabViewCache = new HashMap<String, View>();

	int [] tabFlags = 
		new int[] { Intent.FLAG_ACTIVITY_SINGLE_TOP, Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP, Intent.FLAG_ACTIVITY_SINGLE_TOP};

	/**
	 * Suffix of each tab's local activity id "huashuoView:" + id. loadTab appends the tab index on
	 * every fresh start, so tab 1's suffix goes "1", then "11", then "111", and each restart gets
	 * a distinct id.
	 */
	String [] tabIds = new String [] { "0", "1", "2", "3"};

	/**
	 * Decor views of started tab activities. After loadTab, at most one entry is non-null: the tab
	 * it last loaded successfully.
	 */
	View [] tabViews = {null, null, null, null, null};
	/**
	 * Filled by createTabView in both modes. showTabUnread and hideTabUnread look up the unread
	 * badge in these views, so tab setup must run before either is called.
	 */
	View [] tabIndicators = new View[TAB_TITLES.length];

	/**
	 * The tab view currently attached to rootLayout; showTab removes it before adding the next
	 * one.
	 */
	View currentView = null;

	HttpRequester requester = null;

	ServicePathManager jsonLoader = null;

	public PindaoInfoCacher pindaoDb = null;

	boolean isInner = false;
	/**
	 * Set only by registerTabReceiver. onDestroy unregisters only when it is true, because
	 * unregistering a receiver that was never registered throws.
	 */
	boolean tabsInitialized;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.huashuo_view);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		launchIntent = getIntent();
		prefs = new PrefStore(this);

		requester = new HttpRequester(prefs);

		jsonLoader = new ServicePathManager(this);

		rootLayout = (RelativeLayout)findViewById(R.id.root_view);

		// Seeds the application's gps values with 0.0; saveLocation replaces them once a fix
		// arrives.
		app = (SelnotiaApplication)this.getApplication();
		app.setValue("gps_lat", latitude);
		app.setValue("gps_lng", longitude);

		this.getResources();

		tabHost = this.getTabHost();
		tabHost.setup();

		tabWidget = this.getTabWidget();
		tabWidget.setBackgroundResource(R.drawable.pindao_down_tab);

		// The "inner" extra chooses the mode: inner mode shows only the last tab and schedules no
		// startup tasks.
		isInner = getIntent().getBooleanExtra("inner", false);

		if( !isInner ) {
			setupOuterTabs();
		} else {
			setupInnerTabs();
		}

		DisplayUtil.init(this);

		// Starts the news service runnable two seconds after creation.
		new Handler().postDelayed(new StartNewsServiceRunnable(HuashuoViewActivity.this), 2000); 
		
		recordAppStartTime();

	}
	
	void recordAppStartTime(){
		// Stores the current time in milliseconds. If put reports failure it writes once more with
		// a fresh timestamp; a second failure is ignored.
		if(prefs.put(HuashuoViewActivity.APP_START_TIME_KEY, ""+System.currentTimeMillis(), "") == false){
			prefs.put(HuashuoViewActivity.APP_START_TIME_KEY, ""+System.currentTimeMillis(), "");
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Sends the channel-list refresh broadcast every time the activity returns to the
		// foreground.
		this.sendBroadcast(new Intent(getResources().getString(R.string.pindao_list_need_refresh)));
		
	}

	/**
	 * Returns the view of the tab named tabId. The tab's activity is started only when no view is
	 * cached for that index. After a successful load, every other tab's activity is destroyed so
	 * that only one stays alive. Returns null when startup fails after the retries, and showTab
	 * reports that with a toast.
	 */
	View loadTab(String tabId) 
	{
		View rv = null;

		// Unknown ids resolve to index 0 through tabIndexOf.
		int idx = tabIndexOf(tabId);

		if( tabViews[idx] == null ) {

			Intent i = new Intent(this, TAB_ACTIVITIES[idx]);

			tabIds[idx] = tabIds[idx] + idx;

			// There are at most six attempts: this call plus five retries. Re-adding the same flag
			// on a retry changes nothing, because addFlags ORs the bits.
			Window tabWnd = getLocalActivityManager().startActivity("huashuoView:" + tabIds[idx],
					i.addFlags(tabFlags[idx]));

			int trys = 0;

			// 启动失败时最多重试5次
			while( tabWnd == null ) {

				if( trys >= 5 )
					break;

				trys += 1;

				tabWnd = getLocalActivityManager().startActivity("huashuoView:" + tabIds[idx], 
						i.addFlags(tabFlags[idx]));
				Logger.debug(logTag, "startActivity:" + tabId + " at:" + trys);
			}

			if( tabWnd != null ) {
				rv = tabWnd.getDecorView();
			} else {
				rv = null;
			}

			tabViews[idx] = rv;

		} 

		// When loading fails, the other tabs' activities keep running, so the previous tab's view
		// is not lost.
		if( tabViews[idx] != null ) {
			//销毁非当前Tab的Activity
			for ( int i = 0; i < TAB_ACTIVITIES.length; i++ ) {
				if( i != idx )
					if( tabViews[i] != null ){
						Logger.debug(logTag, "destroyActivity:" + TAB_TITLES[i]);
						// Finishes the activity and clears its slot. The next load of that tab
						// therefore starts it again under a new id.
						getLocalActivityManager().destroyActivity("huashuoView:" + tabIds[i], true);
						tabViews[i] = null;
					}
			}
		}

		return tabViews[idx];
	}

	/**
	 * Linear search of TAB_TITLES. A null or unmatched id returns 0, so "朋友" gives 2 and an
	 * unknown "x" falls back to the first tab.
	 */
	public static int tabIndexOf(String tabId) 
	{
		int rv = 0;

		for ( int i = 0; i < TAB_TITLES.length; i++ ) {
			if( TAB_TITLES[i].equals(tabId) ) {
				rv = i;
				break;
			}
		}

		return rv;
	}

	void showTabUnread(int tabIdx)
	{
		Logger.debug(logTag, "showTabNews:"+tabIdx);
		// Indexes outside the four tabs are ignored.
		if( tabIdx >= 0 && tabIdx < TAB_TITLES.length) {
			View tabView = tabIndicators[tabIdx].findViewById(R.id.unread);
			if( tabView != null ) {
				tabView.setVisibility(View.VISIBLE);
			}
		}
	}

	void hideTabUnread(int tabIdx)
	{
		if( tabIdx >= 0 && tabIdx < TAB_TITLES.length) {
			View tabView = tabIndicators[tabIdx].findViewById(R.id.unread);
			if( tabView != null ) {
				tabView.setVisibility(View.GONE);
			}	
		}
	}

	protected AudioPlayLayout nowAudioPlay = null;

	/**
	 * Keeps a single playing audio view. A request with an audio id and a positive length resets
	 * the currently playing view, remembers the new one and returns false. Any other request
	 * returns true and changes nothing.
	 */
	@Override
	public boolean onPlayRequest(AudioPlayLayout audioPlay)
	{
		boolean rv = true;

		if( audioPlay != null &&
				audioPlay.getAudioId() != null &&
				audioPlay.getAudioLen() > 0 )
		{
			if( nowAudioPlay != null )
				nowAudioPlay.resetPlayer();

			nowAudioPlay = audioPlay;

			rv = false;
		}

		return rv;
	}

	@Override
	public void onPlayStopped(boolean bFinish, String errName, AudioPlayLayout audioPlay)
	{
		Logger.debug(logTag, "onPlayCompleted ret: bFinish:"+bFinish+",error:"+errName);

		// Cleared whichever view stopped, since only one is tracked.
		nowAudioPlay = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		Logger.debug(logTag, "onPause-mNowAudioPlay:"+nowAudioPlay);

		// Stops any playing audio when the activity leaves the foreground.
		if( nowAudioPlay != null ) {
			nowAudioPlay.resetPlayer();
		}

		nowAudioPlay = null;
	}

	void showTab(String tabId) {
		View tabView = loadTab(tabId);
		if( tabView == null ) {
			Toast.makeText(this, "无法显示页面：" + tabId, 
					Toast.LENGTH_LONG).show();
		} else {
			if( currentView != null )
				rootLayout.removeView(currentView);

			currentView = tabView;

			RelativeLayout.LayoutParams lParams =
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// The tab view fills the root layout above the tab host, standing in for the hidden
			// tab content area.
			lParams.addRule(RelativeLayout.ABOVE, android.R.id.tabhost);

			rootLayout.addView(tabView, lParams);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.comm_menu, menu);

		return true;
	}

	/**
	 * Returns true for the three handled items and false for anything else, so the framework can
	 * keep looking for a handler.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {

		case R.id.opt_user_home:
			this.startActivity(new Intent( this, UserHomeActivity.class ));
			break;

		case R.id.opt_history:
			this.startActivity(new Intent( this, UserCsHistoryActivity.class ));
			break;

		case R.id.opt_back_home:
			Toast.makeText(this, "当前已是首页", Toast.LENGTH_SHORT).show();
			break;

		default:
			return false;
		} 

		return true;
	}

	String udid = null;

	/**
	 * Logged in means the stored "login_phone" equals the stored "ibg_udid"; a missing login_phone
	 * means not logged in. As a side effect, it caches the udid in the field above.
	 */
	protected boolean isLoggedInWithUdid() {

		boolean bLoggedIn = false;

		String loginPhone = prefs.getValue("login_phone");
		udid = prefs.getValue("ibg_udid"); 

		Logger.debug(logTag, "udid:" + loginPhone + " ibg_udid:" + udid);

		if( loginPhone != null )
			if( loginPhone.equals(udid) ) 
				bLoggedIn = true;

		return bLoggedIn;
	}

	/**
	 * The same check as isLoggedInWithUdid, without the debug log.
	 */
	boolean isLoggedIn() {

		boolean bLoggedIn = false;

		String loginPhone = prefs.getValue("login_phone");
		udid = prefs.getValue("ibg_udid"); 

		if( loginPhone != null )
			if( loginPhone.equals(udid) ) 
				bLoggedIn = true;

		return bLoggedIn;
	}

	void setupOuterTabs() {

		tabHost.setOnTabChangedListener(tabChangeListener);

		// The first tab is the one whose title equals the "tab_id" extra. Without that extra it is
		// firstTab, which is index 0 in both branches. For example, "朋友" selects 2, and an
		// unmatched id leaves initTab at 0.
		int initTab = 0;
		int firstTab = 0;
		String tabCmd = getIntent().getStringExtra("tab_id");
		if( tabCmd == null && isLoggedInWithUdid() )
			firstTab = tabIndexOf("频道");

		for ( int i = 0; i < TAB_TITLES.length; i++ ) {

			tabIndicators[i] = createTabView(i);

			// Every tab's content is a WhiteActivity placeholder; the real tab views come from
			// loadTab.
			Intent i2 = new Intent(this, WhiteActivity.class);

			TabHost.TabSpec tbSpec = tabHost.newTabSpec(TAB_TITLES[i]).
					setIndicator(tabIndicators[i]).
					setContent(i2);

			tabHost.addTab(tbSpec);

			if (tabCmd != null) {
				if (TAB_TITLES[i].equals(tabCmd)) {
					initTab = i;
				}
			} else {
				if( i == firstTab) {
					initTab = firstTab;
				}
			}
		}

		tabHost.setCurrentTab(initTab);

		adjustTabHeight();

		// Delayed startup work, all on MAIN_HANDLER: the startup runnable at 3 s, channel init at
		// 7 s and the channel list rebuild at 10 s.
		MAIN_HANDLER.postDelayed(new PindaoInitRunnable(HuashuoViewActivity.this), 7000);
		MAIN_HANDLER.postDelayed(new HuashuoViewStartupRunnable(HuashuoViewActivity.this), 3000);
		MAIN_HANDLER.postDelayed(new PindaoListRebuildRunnable(HuashuoViewActivity.this), 10000);
	}


	/**
	 * Inner mode uses the broadcast tab listener, selects tab 3 ("more") and hides the tab content
	 * area. It skips adjustTabHeight and the delayed startup tasks.
	 */
	void setupInnerTabs() {

		tabHost.setOnTabChangedListener(innerTabChangeListener);

		for ( int i = 0; i < TAB_TITLES.length; i++ ) {

			Intent i2 = new Intent(this, WhiteActivity.class);

			TabHost.TabSpec tbSpec = tabHost.newTabSpec(TAB_TITLES[i]).
					setIndicator(createTabView(i)). 
					setContent(i2);

			tabHost.addTab(tbSpec);
		}

		tabHost.setCurrentTab(3);

		this.findViewById(android.R.id.tabcontent).setVisibility(View.GONE);
	}


	View createTabView(int idx) {

		LayoutInflater inflater = LayoutInflater.from(this);

		// Inflated with attachToRoot false because the TabSpec attaches the indicator itself. The
		// view is also stored in tabIndicators.
		RelativeLayout rv = (RelativeLayout)inflater.inflate(R.layout.tab_item2, tabWidget, false);

		tabIndicators[idx] = rv;

		TextView tabTitle = (TextView)rv.findViewById(R.id.title);
		tabTitle.setText("" + TAB_TITLES[idx]);

		ImageView tabImg = (ImageView)rv.findViewById(R.id.icon);
		tabImg.setBackgroundResource(TAB_ICONS[idx]);

		return rv;
	}

	/**
	 * Rounds to the nearest pixel: 50 dp at density 1.33 gives 66.5 + 0.5 = 67.0, which is 67.
	 */
	public int dpToPx(Context context, int dp) {  
		float density = context.getResources().getDisplayMetrics().density;  
		return (int)(dp * density + 0.5f);  
	}

	void adjustTabHeight()
	{
		tabWidget.getLayoutParams().height = dpToPx(this, 50);

		this.findViewById(android.R.id.tabcontent).setVisibility(View.GONE);
	}

	BroadcastReceiver registeredReceiver = null;
	BroadcastReceiver tabSwitchReceiver = new TabSwitchReceiver();


	/**
	 * Listens for the huashuo_view_action broadcast and records the registration, so that
	 * onDestroy unregisters it.
	 */
	void registerTabReceiver() {

		String action = this.getString(R.string.huashuo_view_action);

		IntentFilter filter = new IntentFilter(action);

		registeredReceiver = tabSwitchReceiver;

		registerReceiver(registeredReceiver, filter);

		tabsInitialized = true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls, such as the "user_start" check in
		// handleBackPress, see the new extras. Precedence: "finish" first, then "inner", which
		// also updates isInner, then "tab_id", which defaults to tab 0.
		this.setIntent(intent);

		if(getIntent().getBooleanExtra("finish", false))
			this.finish();
		else if( isInner=getIntent().getBooleanExtra("inner", false)) {
			tabHost.setCurrentTab(3);
		} else {
			final String tabId = getIntent().getStringExtra("tab_id");
			int tabIndex = tabIndexOf(tabId);
			tabHost.setCurrentTab( tabIndex );
		}
	}

	@Override
	public void onBackPressed()
	{
		boolean rv = true;
		int curTabIdx = tabHost.getCurrentTab();
		
		// On the channel tab, while a launcher sub page or edit mode is active, back becomes a
		// refresh broadcast with op "back" instead of leaving. Otherwise super.onBackPressed runs
		// only when handleBackPress returns true.
		if(HuashuoViewActivity.TAB_TITLES[curTabIdx].equals("频道") && 
				(LauncherConfig.subPageShown || LauncherConfig.editMode)){
			Intent refreshIntent = new Intent(getResources().getString(R.string.pindao_list_need_refresh));
			refreshIntent.putExtra("op", "back");
			this.sendBroadcast(refreshIntent);
		}
		else{
			rv = handleBackPress();
			if( rv ) {
				super.onBackPressed();
			}
		}
	}

	private long lastBackPressTime = 0;
	/**
	 * When launched with "user_start", the activity finishes at once and returns true. Otherwise
	 * the first press shows a tip and returns false, and a second press within back_press_time ms
	 * finishes the activity. With a 2000 ms setting: a press at 0 shows the tip, a press at 1500
	 * finishes, and a press at 2500 shows the tip again and restarts the window.
	 */
	public boolean handleBackPress(){
		boolean rv = true;

		boolean bUserStart = getIntent().getBooleanExtra("user_start", false);
		if(bUserStart == true){
			this.finish();
		}
		else{
			final long now = System.currentTimeMillis();
			Resources res = getResources();
			int timeTap = res.getInteger(R.integer.back_press_time);
			boolean bClickValid = ((now - lastBackPressTime) > timeTap);
			if(bClickValid){
				String tipStr = res.getString(R.string.back_press_tips);
				Toast.makeText(this, tipStr, Toast.LENGTH_SHORT).show();
				lastBackPressTime = now;
				rv = false;
			}
			else{
				this.finish();
			}
		}

		return rv;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (tabsInitialized)
			if( registeredReceiver != null ) {
				unregisterReceiver( registeredReceiver );
			}
		
		// The client belongs to the application and outlives this activity, so only this
		// activity's listener is removed.
		if( locationClient != null && locationListener != null ){
			this.locationClient.unRegisterLocationListener(locationListener);
		}
	}

	JSONObject userStatusResult = null;

	/**
	 * Handles Baidu fixes: builds a debug report, saves coordinates and counts good fixes. A fix
	 * counts as good with a nonzero longitude, a non-null address other than "null" and a radius
	 * of at most 150. The client is stopped once five good fixes are counted.
	 */
	public class BaiduLocationListener  implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Past ten good fixes the client is stopped again and every further fix is dropped.
			if(gpsSuccessCount > 10 )
				locationClient.stop();
			
			if (location == null || gpsSuccessCount > 10)
				return ;

			StringBuffer gpsSb = new StringBuffer(256);
			gpsSb.append("time : ");
			gpsSb.append(location.getTime());
			gpsSb.append("\nerror code : ");
			gpsSb.append(location.getLocType());
			gpsSb.append("\nlatitude : ");
			gpsSb.append(location.getLatitude());
			gpsSb.append("\nlontitude : ");
			gpsSb.append(location.getLongitude());
			gpsSb.append("\nradius : ");
			gpsSb.append(location.getRadius());
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				gpsSb.append("\nspeed : ");
				gpsSb.append(location.getSpeed());
				gpsSb.append("\nsatellite : ");
				gpsSb.append(location.getSatelliteNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				gpsSb.append("\n省：");
				gpsSb.append(location.getProvince());
				gpsSb.append("\n市：");
				gpsSb.append(location.getCity());
				gpsSb.append("\n区/县：");
				gpsSb.append(location.getDistrict());
				gpsSb.append("\naddr : ");
				gpsSb.append(location.getAddrStr());
				// The address is updated only by network fixes; GPS fixes keep the last address. A
				// missing, "null" or under-three-character address triggers another request.
				address = location.getAddrStr();
				if(address == null || address.equals("null") || address.length()<3)
					locationClient.requestLocation();
				gpsSb.append(location.getAddrStr());
			}
			gpsSb.append("\nsdk version : ");
			gpsSb.append(locationClient.getVersion());

			longitude = location.getLongitude();
			latitude = location.getLatitude();

			// saveLocation runs for every accepted fix, good or not, before the good-fix check
			// below.
			saveLocation();

			StringUtil.formatDouble(longitude, 3);
			StringUtil.formatDouble(latitude, 3);
			if( address != null && !address.equals("null") && address.length() >= 3 ){
				String validAddress = address;
			}
			Logger.debug(logTag, "ADD by mingyu");
			Logger.debug(logTag, "baidu-gps:" + gpsSb.toString());
			
			if((longitude != 0 && longitude != 0 && address != null && address.equals("null")==false
					&& location.getRadius()<=150)){
				gpsSuccessCount ++;
				Logger.debug(logTag, "iSuccessGetGpsInfoCnt = " + gpsSuccessCount);
				if(gpsSuccessCount >= 5){
					locationClient.stop();
					Logger.debug(logTag, "stop baidu gps!");
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// Only logs POI details; nothing is stored.
			if (poiLocation == null) {
				return;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("Poi time : ");
			sb.append(poiLocation.getTime());
			sb.append("\nerror code : ");
			sb.append(poiLocation.getLocType());
			sb.append("\nlatitude : ");
			sb.append(poiLocation.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(poiLocation.getLongitude());
			sb.append("\nradius : ");
			sb.append(poiLocation.getRadius());
			if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation){
				sb.append("\naddr : ");
				sb.append(poiLocation.getAddrStr());
			}
			if(poiLocation.hasPoi()){
				sb.append("\nPoi:");
				sb.append(poiLocation.getPoi());
			}else{                
				sb.append("noPoi information");
			}
			Logger.info(logTag, sb.toString());
		}
	}

	/**
	 * The server's answer is delivered to userStatusCallback.
	 */
	void loadUserStatus() {

		requester.setListener(userStatusCallback);

		// The array alternates parameter names and values: uid from "ibg_udid", and the app kind.
		requester.request(R.string.sns_user_status_url, new Object[]{
				"uid", prefs.getValue("ibg_udid"),
				"app", getString(R.string.ibg_kind)
		});

	}

	SelnotiaApplication app = null;
	HttpRequester.RequestListener userStatusCallback = new UserStatusCallback(this);

	public LocationClient locationClient = null;
	public BDLocationListener locationListener = new BaiduLocationListener();
	String address = null; 
	double longitude = 0.0;
	double latitude = 0.0;

	int gpsSuccessCount = 0;

	/**
	 * Uses the application's shared client and registers this activity's listener. It asks for
	 * address results in bd09ll coordinates with a 2000 ms scan span, then starts the client off
	 * the UI thread.
	 */
	void startLocation()
	{
		SelnotiaApplication app = (SelnotiaApplication)this.getApplication();

		this.locationClient = app.locationClient;

		locationClient.registerLocationListener(locationListener);

		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
		option.setPriority(2);//设置定位优先级
		option.setProdName("www.sample-app.example");//设置产品线名称
		option.setScanSpan(2000);

		locationClient.setLocOption(option);

		new GpsStartThread().start();
	}

	void saveLocation()
	{
		// Application values are always written, even a null address. The preferences get the
		// address only when it is non-null, and the coordinates only when |lng| + |lat| exceeds 1.
		// For example, 0.4 and 0.5 sum to 0.9, so the 0,0 start value is never saved.
		app.setValue("gps_lng", this.longitude);
		app.setValue("gps_lat", this.latitude);
		app.setValue("loc_addr", this.address);
		if(this.address != null){
			prefs.put("loc_addr", this.address, "");
		}
		if(Math.abs(this.longitude) + Math.abs(this.latitude) > 1){
			prefs.put("gps_lng", this.longitude+"", "");
			prefs.put("gps_lat", this.latitude+"", "");
		}
	}

	/**
	 * Starts the client if it is not running, then polls every 2 s until it reports started, and
	 * requests a location. While locationClient is null, the loop keeps waiting.
	 */
	class GpsStartThread extends Thread {
		@Override
		public void run() { 
			if( locationClient != null && locationClient.isStarted() == false ) {
				Logger.debug(logTag, "start bd-gps");
				locationClient.start();
			}
			while(locationClient == null || locationClient.isStarted() == false){
				try {
					sleep(2000);
				} catch (Exception e) {
				}
			}
			Logger.debug(logTag, "start gps success! and get gps loc info!");
			locationClient.requestLocation();
		} 
	}

	TabHost.OnTabChangeListener tabChangeListener = new HuashuoTabChangeListener(this);

	int tabChangeCount = 0;

	int tabBroadcastCount = 0;

	TabHost.OnTabChangeListener innerTabChangeListener = new HuashuoTabBroadcastListener(this);

	final Handler uiHandler = new Handler();

	/**
	 * An "op" of "quit" finishes the activity. Any other broadcast switches to the tab named by
	 * "tab_id", or to tab 0 when that extra is missing or unknown.
	 */
	class TabSwitchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive (Context context, Intent intent) {
			if( intent != null ) {

				final String op = intent.getStringExtra("op");
				if( op != null && op.equals("quit") ){
					//如果是退出则直接关闭该Activity
					HuashuoViewActivity.this.finish();
				}
				else{
					int idx = HuashuoViewActivity.tabIndexOf(intent.getStringExtra("tab_id"));

					HuashuoViewActivity.this.tabHost.setCurrentTab(idx);
				}
			} 
		}
	}

	boolean avatarChanged = false;
}
