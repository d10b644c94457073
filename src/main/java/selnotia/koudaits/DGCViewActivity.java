package selnotia.koudaits;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.eltevio.dgc.util.prefs.AppPreferences;

import selnotia.basic.WhiteActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.log.AsyncJsonTask;
import selnotia.log.Logger;
import selnotia.pindao.PindaoDGCActivity;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoPrefs;
import selnotia.sns.DGCFriendActivity;
import selnotia.store.PrefStore;
import selnotia.widget.DialogHelper;

import java.util.HashMap;

/**
 * 第一个界面：底部四个标签（主页 / 频道 / 朋友 / 我）。标签的内容是一个占位页，真正的页面由
 * showPage 通过 LocalActivityManager 启动，其窗口放在 root_view 里标签栏的上方。
 * 后台启动工作：通知中心轮询、定位、门户初始化、推荐频道。
 */
public class DGCViewActivity extends TabActivity
{
	public static String logTag = "DGCViewActivity-TAG";

	public static String [] TAB_TITLES = { "主页", "频道", "朋友", "我" };
	public static Class<?> [] TAB_ACTIVITIES = { DGCMainActivity.class, PindaoDGCActivity.class,
		DGCFriendActivity.class, DGCUserHomeActivity.class };
	public static int [] TAB_ICONS = { R.drawable.bottom_message_selector,
		R.drawable.bottom_channel_selector, R.drawable.bottom_friend_selector,
		R.drawable.bottom_more_selector };

	static PindaoPrefs pindaoManager = null;

	final Handler handler = new Handler();

	PrefStore prefs = null;
	HttpRequester channelLoader = null;
	PindaoInfoCacher channelDb = null;
	NotifyCenter notifyCenter = null;
	SelnotiaApplication app = null;

	TabHost tabHost = null;
	RelativeLayout rootLayout = null;
	View currentView = null;

	/** Unread marks of the tab indicators, by tab title. */
	HashMap<String, View> unreadMarks = new HashMap<String, View>();

	int tabBroadcastCount = 0;
	int tabChangeCount = 0;

	LocationClient locationClient = null;
	BDLocationListener locationListener = new LocationListener();
	double longitude = 0.0;
	double latitude = 0.0;
	String address = null;
	int gpsSuccessCount = 0;

	BroadcastReceiver tabReceiver = new TabSwitchReceiver();
	BroadcastReceiver newsReceiver = new NewsNotifyReceiver();
	boolean receiversRegistered = false;
	long lastBackPressTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huashuo_view);

		prefs = new PrefStore(this);
		channelLoader = new HttpRequester(prefs);
		pindaoManager = new PindaoPrefs(this, new HttpRequester(prefs));
		notifyCenter = new NotifyCenter(this);

		rootLayout = (RelativeLayout) findViewById(R.id.root_view);
		tabHost = getTabHost();

		// With "inner" the tabs only announce the change (huashuo_root_action) and show no page.
		boolean inner = getIntent().getBooleanExtra("inner", false);
		tabHost.setOnTabChangedListener(inner ? new ViewActivityTabBroadcastListener(this)
				: new ViewActivityTabChangeListener(this));

		for ( int i = 0; i < TAB_TITLES.length; i++ ) {
			tabHost.addTab(tabHost.newTabSpec(TAB_TITLES[i]).setIndicator(createTabView(i))
					.setContent(new Intent(this, WhiteActivity.class)));
		}
		findViewById(android.R.id.tabcontent).setVisibility(View.GONE);
		tabHost.setCurrentTab(indexOfTab(getIntent().getStringExtra("tab_id")));

		AsyncJsonTask initTask = new AsyncJsonTask(new ViewActivityInitRunnable(this),
				new ViewActivityRegisterReceiversRunnable(this));
		AsyncJsonTask channelTask = new AsyncJsonTask(new ViewActivityChannelInitRunnable(this),
				new EmptyViewRunnable(this));
		handler.post(new ViewActivityExecuteTasksRunnable(this, initTask, channelTask));
		handler.postDelayed(new ViewActivityDeferredStartRunnable(this, DialogHelper.getInstance(this)), 3000);
		handler.postDelayed(new ServicesStartRunnable(this), 2000);
	}

	View createTabView(int idx) {
		View rv = LayoutInflater.from(this).inflate(R.layout.tab_item2, getTabWidget(), false);
		((TextView) rv.findViewById(R.id.title)).setText(TAB_TITLES[idx]);
		((ImageView) rv.findViewById(R.id.icon)).setBackgroundResource(TAB_ICONS[idx]);
		unreadMarks.put(TAB_TITLES[idx], rv.findViewById(R.id.unread));
		return rv;
	}

	/**
	 * Null or unknown titles give the first tab.
	 */
	public static int indexOfTab(String tabId) {
		for ( int i = 0; i < TAB_TITLES.length; i++ ) {
			if ( TAB_TITLES[i].equals(tabId) )
				return i;
		}
		return 0;
	}

	/**
	 * Starts (or resumes) the tab's screen under an id of its own and puts its window above the
	 * tab bar in place of the page shown before.
	 */
	void showPage(String tabId) {
		int idx = indexOfTab(tabId);
		Intent intent = new Intent(this, TAB_ACTIVITIES[idx]);
		intent.putExtra("user_start", false);
		Window wnd = getLocalActivityManager().startActivity("dgcView:" + idx, intent);
		if ( wnd == null ) {
			Toast.makeText(this, "无法显示页面：" + tabId, Toast.LENGTH_LONG).show();
			return;
		}
		View page = wnd.getDecorView();
		if ( currentView != null && currentView != page )
			rootLayout.removeView(currentView);
		if ( page.getParent() == null ) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ABOVE, android.R.id.tabhost);
			rootLayout.addView(page, lp);
		}
		currentView = page;
	}

	void showTabNews(int idx) {
		if ( idx >= 0 && idx < TAB_TITLES.length )
			unreadMarks.get(TAB_TITLES[idx]).setVisibility(View.VISIBLE);
	}

	void hideTabNews(int idx) {
		if ( idx >= 0 && idx < TAB_TITLES.length )
			unreadMarks.get(TAB_TITLES[idx]).setVisibility(View.GONE);
	}

	void registerTabReceiver() {
		if ( receiversRegistered )
			return;
		registerReceiver(tabReceiver, new IntentFilter(getString(R.string.huashuo_view_action)));
		registerReceiver(newsReceiver, new IntentFilter("notify-center:action"));
		receiversRegistered = true;
		// the center's first poll may have come back before this: show what it has
		newsReceiver.onReceive(this, null);
	}

	boolean isLoggedIn() {
		String phone = prefs.getValue("login_phone");
		return phone != null && phone.equals(prefs.getValue("ibg_udid"));
	}

	// Runs off the main thread: HuashuoViewActivity's key is not read here, since loading that class
	// there would build its static Handler without a looper.
	void saveAppStartTime() {
		prefs.put("app-start-time", "" + System.currentTimeMillis(), "");
	}

	void startLocation() {
		app = (SelnotiaApplication) getApplication();
		locationClient = app.locationClient;
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setScanSpan(2000);
		locationClient.setLocOption(option);
		locationClient.start();
		locationClient.requestLocation();
	}

	void saveLocation() {
		app.setValue("gps_lng", longitude);
		app.setValue("gps_lat", latitude);
		app.setValue("loc_addr", address);
		// the dgc screens read the place from AppPreferences, the others from prefs
		AppPreferences dgcPrefs = AppPreferences.getInstance();
		if ( address != null ) {
			prefs.put("loc_addr", address, "");
			dgcPrefs.setAddress(address);
		}
		// 0,0 is the unset value and is not stored
		if ( Math.abs(longitude) + Math.abs(latitude) > 1 ) {
			prefs.put("gps_lng", longitude + "", "");
			prefs.put("gps_lat", latitude + "", "");
			dgcPrefs.setLongitude(longitude + "");
			dgcPrefs.setLatitude(latitude + "");
		}
	}

	@Override
	public void onBackPressed() {
		// The first press shows a tip; a second one within back_press_time leaves.
		long now = System.currentTimeMillis();
		if ( now - lastBackPressTime > getResources().getInteger(R.integer.back_press_time) ) {
			Toast.makeText(this, getString(R.string.back_press_tips), Toast.LENGTH_SHORT).show();
			lastBackPressTime = now;
		} else {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( receiversRegistered ) {
			unregisterReceiver(tabReceiver);
			unregisterReceiver(newsReceiver);
		}
		notifyCenter.stopRefreshThread();
		if ( locationClient != null )
			locationClient.unRegisterLocationListener(locationListener);
	}

	/**
	 * A fix counts when it has a position, an address and a radius of at most 150 m; five of them
	 * stop the client.
	 */
	class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if ( location == null || gpsSuccessCount >= 5 )
				return;
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			if ( location.getAddrStr() != null )
				address = location.getAddrStr();
			saveLocation();
			Logger.debug(logTag, "baidu-gps:" + longitude + "," + latitude + " " + address);

			if ( longitude != 0 && address != null && location.getRadius() <= 150 ) {
				gpsSuccessCount++;
				if ( gpsSuccessCount >= 5 )
					locationClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * op=quit closes the screen; otherwise tab_id picks the tab.
	 */
	class TabSwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String op = intent.getStringExtra("op");
			if ( op != null && op.equals("quit") )
				finish();
			else if ( intent.hasExtra("tab_id") )
				tabHost.setCurrentTab(indexOfTab(intent.getStringExtra("tab_id")));
		}
	}

	/**
	 * Unread marks from the notify center: 频道 new channel posts (15), 朋友 messages, friend
	 * requests and circles (0-2), 我 a newer app version (13).
	 */
	class NewsNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotifyCenter c = AppState.notifyCenter;
			if ( c == null )
				return;
			int [] news = { 0, c.getFeedCount(15),
					c.getFeedCount(0) + c.getFeedCount(1) + c.getFeedCount(2), c.getFeedCount(13) };
			for ( int i = 1; i < news.length; i++ ) {
				if ( news[i] > 0 && i != tabHost.getCurrentTab() )
					showTabNews(i);
				else
					hideTabNews(i);
			}
		}
	}
}
