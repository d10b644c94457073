/*
 * Hosts the app's main screen. A sliding side menu lists the tab titles, and picking one starts
 * that tab's activity inside this one through a LocalActivityManager, then shows its window's
 * decor view in the content area. Tab switches arrive from the menu, from new intents and from
 * broadcasts. showTab marks the selection, redraws the menu rows and swaps the content view, while
 * getOrCreateTabView keeps only the shown tab's embedded activity alive. The tab title serves as
 * the tab id everywhere, and indexOfTab maps it to the index used by the parallel arrays.
 * Broadcast receivers update news badges and the account header, and a Baidu location listener
 * stores coordinates and address in the application and the preference store.
 */
package selnotia.koudaits;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import selnotia.basic.UserHomeActivity;
import selnotia.basic.WhiteActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.log.DisplayUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.ServicePathManager;
import selnotia.pindao.PindaoDTActivity;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoPrefs;
import selnotia.sns.UserCsHistoryActivity;
import selnotia.sns.UserFriendsViewActivity;
import selnotia.store.PrefStore;
import selnotia.widget.AudioPlayLayout;

import java.util.HashMap;

public class HuashuoViewMenuActivity extends SlidingFragmentActivity implements
		AudioPlayLayout.AudioPlayListener {
	public static String TAG = "HuashuoViewMenuActivity-TAG";
	
	/**
	 * Tab titles double as tab ids: intents, broadcasts and saved state carry these strings, and
	 * their positions index tabActivities, activityFlags, idSuffixes and the per-tab arrays below.
	 */
	public static String[]		tabTitles				= {"首页", "广场", "动态", "附近", "朋友", "设置", "退出"};
	/**
	 * Activity started for each tab, in the same order as tabTitles.
	 */
	public static Class<?>[]	tabActivities			= { PindaoDTActivity.class,
														HuashuoMainPageActivity.class,
														HuashuoFeedActivity.class,
														HuashuoNearbyActivity.class,
														UserFriendsViewActivity.class,
														HuashuoSettingActivity.class,
														WhiteActivity.class};
														
	/**
	 * Dot drawable for each menu row, read by position in MenuAdapter.getView.
	 */
	public static int[]			tabDotIcons				= { R.drawable.sliding_menu_item_dot_1, R.drawable.sliding_menu_item_dot_2,
														R.drawable.sliding_menu_item_dot_3, R.drawable.sliding_menu_item_dot_4,
														R.drawable.sliding_menu_item_dot_5, 
														R.drawable.sliding_menu_item_dot_7, R.drawable.sliding_menu_item_dot_8, 
														R.drawable.sliding_menu_item_dot_9, R.drawable.sliding_menu_item_dot_10,  };
														
	
	public static PindaoPrefs pindaoConfig = null;
	
	/**
	 * Static handler created on the class-loading thread; setupTabMenu posts its delayed startup
	 * tasks here.
	 */
	static final Handler uiHandler = new Handler();
	
	Intent										launchIntent						= null;

	String											pendingTab							= null;
	
	ListView	    menuList = null;
	MenuAdapter		menuAdapter			= null;
	RelativeLayout							contentRoot = null;
	
	HashMap<String, View>					viewCache			= new HashMap<String, View>();
	
	/**
	 * Intent flag added for each tab index when its activity is started; every entry is
	 * FLAG_ACTIVITY_SINGLE_TOP.
	 */
	int[] activityFlags = {Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
			Intent.FLAG_ACTIVITY_SINGLE_TOP,
	};
	
	/**
	 * Suffix per tab index forming the embedded activity id "huashuoView:<suffix>".
	 * getOrCreateTabView appends the index each time it creates a tab, so tab 2 goes from "2" to
	 * "22" to "222", and each new start uses an id not used before.
	 */
	String [] idSuffixes = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
	
	/**
	 * Decor view of each tab's embedded activity, or null when it is not running; after a
	 * successful switch only the shown tab keeps a non-null entry.
	 */
	View[]		tabViews			= new View[tabTitles.length];
	View[] 		tabUnreadViews = new View [tabTitles.length];
	View			currentView			= null;
	HttpRequester	requester			= null;
	ServicePathManager servicePathManager = null;
	AvatarLoader		imageLoader			= null;
	public PindaoInfoCacher	database = null;
	
	String udid = null;
	LocalActivityManager	activityManager		= null;
	
	/**
	 * Set when a tab was requested by id. It is passed once, as the "tab_ntf" extra, to the next
	 * tab activity created, and then cleared.
	 */
	boolean notifyTab = false;
	
	/**
	 * Tab title restored from saved state; when set, setupTabMenu uses it instead of the launch
	 * intent's tab_id.
	 */
	String savedTabId				= null;
	NotifyCenter unreadCounter = null;
	
	/**
	 * Per-tab badge and selection flags, read by MenuAdapter.getView; showTab leaves exactly one
	 * entry of tabSelected true.
	 */
	boolean[] tabHasNews	= new boolean[tabTitles.length];
	boolean[]			tabSelected				= new boolean[tabTitles.length];
	
	View			placeholderView			= null;
	
	/**
	 * The audio view currently playing, so that a new play request or onPause can reset it.
	 */
	protected AudioPlayLayout						nowAudioPlay				= null;
	
	int		currentTabIndex				= 0;
	private static Interpolator	menuInterpolator			= new EaseOutCubicInterpolator();
	
	Fragment	fragment				= null;
	private SlidingMenu.CanvasTransformer behindCanvasTransformer;
	
	public static String appStartTimeKey = "app-start-time";
	
	View					headerView				= null;
	ImageView	avatarView			= null;
	TextView				nameView				= null;

	String					userName			= null;
	String					userImgId			= null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.content_frame);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		activityManager = activityManager == null ? new LocalActivityManager(
				this, false) : activityManager;
		activityManager.dispatchCreate(savedInstanceState);
		
		restoreFromBundle(savedInstanceState);
		
		setupSlidingMenu();
		
		registerReceivers();
		registerRefreshReceiver();
			
		launchIntent = getIntent();
		
		store = new PrefStore(this);
		requester = new HttpRequester(store);
		imageLoader = new AvatarLoader(this);
		servicePathManager = new ServicePathManager(this);

		contentRoot = (RelativeLayout)this.findViewById(R.id.root_view);

		app = (SelnotiaApplication)getApplication();
		// The application starts with coordinates 0, 0 until the location listener reports a fix.
		app.setValue("gps_lat", latitude);
		app.setValue("gps_lng", longitude);

		setupTabMenu();
		
		DisplayUtil.init(this);

		new Handler().postAtTime(new MenuServiceStartRunnable(this), 2000);
		
		recordStartTime();
	}
	
	/**
	 * Returns the first selected tab index, or 0 when none is marked, so callers always get a
	 * valid index into tabTitles.
	 */
	int selectedIndex() {
		for (int i = 0; i < tabSelected.length; ++i) {
			if (tabSelected[i])
				return i;
		}
		
		return 0;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		Logger.debug(TAG, "into onSaveInstanceState");
		
		Bundle inner = new Bundle();
		inner.putString("tab_id", tabTitles[selectedIndex()]);
		
		outState.putBundle("huashuo-view-menu-activity-bundle-key", inner);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreFromBundle(savedInstanceState);
	}
	
	/**
	 * Copies the saved tab title into savedTabId; a null bundle or a missing inner bundle leaves
	 * it unchanged. Called from both onCreate and onRestoreInstanceState.
	 */
	void restoreFromBundle(Bundle savedInstanceState) {
		
		Logger.debug(TAG, "into fromBundle");
		
		if (savedInstanceState != null) {
			Bundle inner = savedInstanceState.getBundle("huashuo-view-menu-activity-bundle-key");
			
			if (inner != null) {
				savedTabId = inner.getString("tab_id");
			}
		}
	}
	
	@Override
	public void onActivityResult(int reqCode, int retCode, Intent intent) {

		Logger.debug(TAG, "onActivityResult: req:" + reqCode + " ret:" + retCode + " intent:" + intent);
		
		if (intent != null) {
			
			Intent i = new Intent("user-home-img-action");
			i.putExtra("req_code", reqCode);
			i.putExtra("result_code", retCode);
			i.setData(intent.getData());
			
			Logger.debug(TAG, "userHomeInstance:" + AppState.userHomeActivity);
			if (AppState.userHomeActivity != null) {
				AppState.userHomeActivity.onActivityResult(reqCode, retCode, intent);
			}
		}
	}

	/**
	 * Configures the behind view and look of the sliding menu, attaches open and close listeners,
	 * and publishes the menu in AppState so other screens can query or drive it.
	 */
	private void setupSlidingMenu(){
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
	
		// customize the SlidingMenu
		SlidingMenu menu = getSlidingMenu();
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.setTouchModeAbove(1);
        menu.setBehindScrollScale(0.0f);
        menu.setBehindCanvasTransformer(behindCanvasTransformer);
        
        menu.setOnCloseListener(new MenuClosedListener(this));
        menu.setOnOpenListener(new MenuOpenedListener(this));

		//设置SlidingMenu初始化是不显示的。所以这里标志为false
		AppState.defaultSlidingMenuOpen = false;
        AppState.slidingMenu = menu;
    }
	
	/**
	 * Stores the current time in milliseconds as a string; if the first put reports failure, it
	 * writes once more.
	 */
	void recordStartTime() {
		if (!store.put(appStartTimeKey, "" + System.currentTimeMillis(), "")) {
			store.put(appStartTimeKey, "" + System.currentTimeMillis(), "");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(TAG, "onResume");
		
		String action = getResources().getString(R.string.pindao_list_need_refresh);
		sendBroadcast(new Intent(action));
		
		//这里登录成功后,需要刷新黑线区上的登录状态
		refreshHeader();
	}

	/**
	 * Returns the decor view of the tab's embedded activity, starting the activity on first use. A
	 * failed start is retried up to five more times with the same id; if all attempts fail, null
	 * is returned and the other tabs are left running. Once a view is obtained, every other tab's
	 * embedded activity is destroyed and its cached view cleared, so a tab that was left restarts
	 * with a new suffix when shown again.
	 */
	View getOrCreateTabView(String id) {
		int n = indexOfTab(id);

		if (tabViews[n] == null) {
			View v = null;
			Intent intent = new Intent(this, tabActivities[n]);
			idSuffixes[n] = idSuffixes[n] + n;
			
			// The notify flag is consumed by this one start.
			intent.putExtra("tab_ntf", notifyTab);
			notifyTab = false;
			
			// Marks the embedded activity as not started by the user; onBackPressed reads the same
			// extra with a default of true.
			intent.putExtra("user_start", false);

			Window w = null;
			
			w = activityManager.startActivity("huashuoView:" + idSuffixes[n],
					intent.addFlags(activityFlags[n]));
			
			int nCnt = 0;
			
			while(w == null && nCnt < 5)
			{
				nCnt ++;
				
				w = activityManager.startActivity("huashuoView:" + idSuffixes[n],
						intent.addFlags(activityFlags[n]));
				
				Logger.debug(TAG, "startActivity:" + id + " at:" + nCnt);
			}
			
			v = w != null ? w.getDecorView() : null;

			tabViews[n] = v;
		}

		if (tabViews[n] != null) {
			for (int i = 0; i < tabActivities.length; i++) {
				if (i != n && tabViews[i] != null) {
					Logger.debug(TAG, "destroyActivity:" + tabTitles[i]);
					activityManager.destroyActivity("huashuoView:" + idSuffixes[i], true);
					tabViews[i] = null;
				}
			}
		}

		return tabViews[n];
	}
	
	/**
	 * Hides the unread marker inside tabUnreadViews for one tab; indexes out of range are ignored.
	 */
	void hideUnreadBadge(int index)
	{
		if (index < 0 || index >= tabTitles.length)
			return;
		
		View v  = tabUnreadViews[index].findViewById(R.id.unread);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onPlayRequest(AudioPlayLayout v) {
		if (v == null || v.getAudioId() == null || v.getAudioLen() <= 0) {
			return true;
		}

		if (nowAudioPlay != null) {

			nowAudioPlay.resetPlayer();
		}

		nowAudioPlay = v;

		return false;
	}

	@Override
	public void onPlayStopped(boolean bFinish, String errName,
			AudioPlayLayout v) {
		Logger.debug(TAG, "onPlayCompleted ret: bFinish:" + bFinish
				+ ",error:" + errName);

		nowAudioPlay = null;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		Logger.debug(TAG, "onPause-mNowAudioPlay:" + nowAudioPlay);
		
		if (nowAudioPlay != null)
			nowAudioPlay.resetPlayer();
		nowAudioPlay = null;
	}

	/**
	 * Marks the tab selected and redraws the menu before the content swap, so the menu shows the
	 * selection even if the view cannot be created. In that case a toast names the id and the old
	 * content view stays in place.
	 */
	void showTab(String id) {
		
		final int n = indexOfTab(id);

		for (int i = 0; i < tabTitles.length; i++)
			tabSelected[i] = false;

		if (n >= 0 && n < tabTitles.length)
			tabSelected[n] = true;
		notifyMenuChanged();

		View v = getOrCreateTabView(id);
		if (v == null) {
			Toast.makeText(this, "无法显示页面：" + id, Toast.LENGTH_LONG).show();
		} else {

			// The previous tab view is removed so that only one tab view is attached at a time.
			if (currentView != null)
				contentRoot.removeView(currentView);

			currentView = v;

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			contentRoot.addView(v, layoutParams);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.comm_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
			case R.id.opt_user_home:
				startActivity(new Intent(this, UserHomeActivity.class));
				
				break;
			case R.id.opt_history:
				startActivity(new Intent(this, UserCsHistoryActivity.class));

				break;
			case R.id.opt_back_home:
				Toast.makeText(this, "当前已是首页", Toast.LENGTH_SHORT).show();
				break;
			default:
				return false;
		}

		return true;
	}
	
	/**
	 * Maps a tab title to its index by exact string match; a null or unknown id gives 0, so such
	 * requests fall back to the first tab.
	 */
	public static int indexOfTab(String id) {

		for (int i = 0; i < tabTitles.length; i++) {
			if (tabTitles[i].equals(id))
				return i;
		}

		return 0;
	}
	
	PrefStore store;
	
	/**
	 * A user counts as logged in when the stored login phone equals the stored device id, so a
	 * missing login phone means logged out; as a side effect, the udid field is refreshed.
	 */
	boolean isLoggedIn() {
		String phone = store.getValue("login_phone");
		udid = store.getValue("ibg_udid");
		return phone != null && phone.equals(udid);
	}

	/**
	 * Inflates the account header for the menu list and fills it; until this runs, refreshHeader
	 * does nothing because it returns early while the views are null.
	 */
	void initHeader() {
		headerView = getLayoutInflater().inflate(R.layout.sliding_user_account, null);

		avatarView = (ImageView) headerView.findViewById(R.id.logo);
		nameView = (TextView) headerView.findViewById(R.id.name);

		refreshHeader();
	}
	
	/**
	 * Reads the name and image id from the store and applies login fallbacks. Logged out gives the
	 * name 未登录 and image id 0, so the default bitmap is used; logged in without a stored name
	 * gives 用户名. A real image id loads through the image loader, whose callback replaces the
	 * background when the bitmap arrives.
	 */
	void refreshHeader() {
		if (avatarView == null || nameView == null)
			return;

		userName = store.getValue("user-name");
		userImgId = store.getValue("user-img-id");
		udid = store.getValue("ibg_udid");
		userName = isLoggedIn() ? userName : "未登录";
		userName = userName == null ? "用户名" : userName;

		userImgId = isLoggedIn() ? userImgId : "0";
		
		Bitmap bg = null;

		if(StringUtil.isNotEmpty(userImgId) && !userImgId.equals("0"))
			bg = imageLoader.loadImage(userImgId, new AvatarImageCallback(avatarView));
		else {
			bg = imageLoader.defaultBitmap;
		}
		
		ImageDrawable d = new ImageDrawable(bg);
		
		if(d != null)
			avatarView.setBackgroundDrawable(d);
		
		nameView.setText(userName);
	}
	
	/**
	 * Builds one menu row per title. getView reuses recycled rows through ViewHolder and styles
	 * each row from the outer activity's per-tab flag arrays, so notifyMenuChanged is how flag
	 * changes reach the screen.
	 */
	class MenuAdapter extends BaseAdapter {
		
		public String adapterTag = "PostAdapter-TAG";
		
		protected Context	context;
		protected LayoutInflater inflater;
		protected String[]		titles;
		
		public MenuAdapter(Context context, String[] titles) {
			this.context = context;
			this.titles = titles;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles.length;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			String title = titles[position];
			
			ViewHolder	holder;
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.sliding_menu_list_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.newsView = convertView.findViewById(R.id.news);
				holder.rootView = convertView.findViewById(R.id.root_view);
				holder.dotView = convertView.findViewById(R.id.dot);
				
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.titleView.setText(title);
			
			// Badge visibility and the selected background are set on every bind because recycled
			// rows carry state from other positions.
			if (tabHasNews[position]) {
				holder.newsView.setVisibility(View.VISIBLE);
			} else {
				holder.newsView.setVisibility(View.GONE);
			}

			if (tabSelected[position]) {
				holder.rootView
						.setBackgroundResource(R.drawable.list_sliding_menu_item_pressed_selector);
			} else {
				holder.rootView
						.setBackgroundResource(R.drawable.list_sliding_menu_item_selector);
			}
			
			holder.dotView.setBackgroundResource(tabDotIcons[position]);

			return convertView;
		}

		private class ViewHolder {
			TextView		titleView	= null;
			View newsView			= null;
			View rootView		= null;
			View dotView		= null;
		}
	}
	
	/**
	 * Builds the menu list and shows the initial tab. The header is added before setAdapter, which
	 * ListView on older platforms requires, and it occupies list position 0. The tab comes from
	 * savedTabId, or else from the launch intent's tab_id; an empty or unmatched id leaves index
	 * 0.
	 */
	void setupTabMenu() {
		
		int nTabIndex = 0;
		menuList = (ListView) getSlidingMenu().findViewById(R.id.listView);

		initHeader();
		menuList.addHeaderView(headerView);
		headerView.setOnClickListener(new UserHomeOrLoginClickListener(this));

		menuList.setAdapter(menuAdapter = new MenuAdapter(this, tabTitles));
		menuList.setOnItemClickListener(new HuashuoMenuItemClickListener(this));

		String strTabId = null;
		
		if(savedTabId != null)
		{
			strTabId = savedTabId;
		}
		else
			strTabId = getIntent().getStringExtra("tab_id");
		
		notifyTab = strTabId != null && strTabId.length() > 0;
		
		for (int i = 0; strTabId != null&& i < tabTitles.length; i++) {
			if (tabTitles[i].equals(strTabId)) {
				nTabIndex = i;
				break;
			}
		}
		
		showTab(tabTitles[nTabIndex]);
		
		// Startup tasks run later on the static handler, after 3, 7 and 10 seconds.
		uiHandler.postDelayed(new PindaoTjInitRunnable(this), 7 * 1000);
		uiHandler.postDelayed(new HuashuoStartupRunnable(this), 3000);
		uiHandler.postDelayed(new MenuPindaoRebuildRunnable(this), 10 * 1000);
	}

	void notifyMenuChanged() {
		if (menuAdapter != null)
			menuAdapter.notifyDataSetChanged();
	}

	/**
	 * Registers the menu control, news and login receivers; receiversRegistered guards their
	 * unregistering in onDestroy.
	 */
	void registerReceivers() {
		String actionName = getString(R.string.huashuo_view_action);
		IntentFilter filter = new IntentFilter(actionName);
		actionReceiver = toggleReceiver;
		this.registerReceiver(actionReceiver, filter);
		receiversRegistered = true;

		IntentFilter newsFilter = new IntentFilter("notify-center:action");
		this.registerReceiver(newsReceiver, newsFilter);

		String loginAction = getString(R.string.user_login_status_action);
		this.registerReceiver(loginReceiver, new IntentFilter(loginAction));
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		setIntent(newIntent);

		if (getIntent().getBooleanExtra("finish", false)) {
			finish();
		} else {
			boolean inner = getIntent().getBooleanExtra("inner", false);
			String id = getIntent().getStringExtra("tab_id");
			
			notifyTab = id != null && id.length() > 0;
			
			showTab(id);
		}

	}
	
	@Override
	public void onBackPressed() {
		boolean bUserStart = getIntent().getBooleanExtra("user_start", true);
		Logger.debug(TAG, "bUserStart:" + bUserStart + " menu-isShowing:" + AppState.isSlidingMenuOpen());
		
		String actionName = getString(R.string.huashuo_view_action);
		Intent intent = new Intent(actionName);
		intent.putExtra("toggle", "toggle");
		sendBroadcast(intent);
		
		Logger.debug(TAG, "sendBroadcast!");
	}
	
	BroadcastReceiver	actionReceiver				= null;
	BroadcastReceiver		toggleReceiver				= new MenuControlReceiver();
	
	NewsNotifyReceiver		newsReceiver				= new NewsNotifyReceiver();
	LoginStatusReceiver loginReceiver = new LoginStatusReceiver();

	boolean					receiversRegistered;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tab activity started through the manager is destroyed with this screen.
		activityManager.dispatchDestroy(isFinishing());
		
		if (receiversRegistered && actionReceiver != null) {
			unregisterReceiver(actionReceiver);
			unregisterReceiver(newsReceiver);
			unregisterReceiver(loginReceiver);
		}
		
		if(locationClient != null && locationListener != null)
			locationClient.unRegisterLocationListener(locationListener);
		
		unreadCounter.stopRefreshThread();
		unregisterRefreshReceiver();
	}
	
	private long lastActiveTime = 0;
	
	//百度地图定位相关
	public LocationClient locationClient = null;
	public BDLocationListener locationListener = new LocationListener();
	//百度地图返回的地址.
	String address = null;
	//百度地图返回经纬度
	double longitude = 0;
	double latitude = 0;
	
	SelnotiaApplication app = null;
	
	int gpsSuccessCount = 0;
	/**
	 * Starts the shared location client off the main thread and polls every two seconds until it
	 * reports started, then asks for a location; an interrupted sleep is ignored and polling
	 * continues.
	 */
	class GpsThread extends Thread
	{
		@Override
		public void run()
		{
		    if(locationClient != null && locationClient.isStarted() == false)
		    {
		    	Logger.debug(TAG,"start bd-gps");

		    	locationClient.start();
		    }
		    
		    while ((locationClient == null ) || locationClient.isStarted() == false ) {
		    	try { sleep(2000);} catch (Exception e) {}
			}
	
		    Logger.debug(TAG,"start gps success! and get gps loc info!");
		    locationClient.requestLocation();
		}
	}

	/**
	 * Uses the application's shared location client and asks for full address data in bd09ll
	 * coordinates, with network priority and a 2000 ms scan interval, then starts GpsThread to run
	 * it.
	 */
	void startLocation() {
		SelnotiaApplication app = (SelnotiaApplication) getApplication();
		locationClient = app.locationClient;
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setPriority(2); // 设置网络优先
		option.setProdName("www.product.example"); // 设置产品线名称
		option.setScanSpan(2000);
		locationClient.setLocOption(option);
		
		new GpsThread().start();
	}

	/**
	 * Publishes the last fix to the application and persists it. The address is saved only when
	 * non-null, and the coordinates only when the sum of their absolute values exceeds 1, so the
	 * initial 0, 0 or a point such as 0.4, 0.5 (sum 0.9) is not written.
	 */
	void saveLocation() {
		app.setValue("gps_lng", longitude);
		app.setValue("gps_lat", latitude);
		app.setValue("loc_addr", address);

		if (address != null) {
			store.put("loc_addr", address, "");
		}

		if (Math.abs(longitude) + Math.abs(latitude) > 1) {
			store.put("gps_lng", longitude + "", "");
			store.put("gps_lat", latitude + "", "");
		}
	}
	
	String refreshAction = null;
	/**
	 * Listens for the same list-refresh action that onResume broadcasts.
	 */
	void registerRefreshReceiver() {
		refreshAction = getResources().getString(R.string.pindao_list_need_refresh);
		IntentFilter filter = new IntentFilter(refreshAction);
		registerReceiver(refreshReceiver, filter);
	}
	
	void unregisterRefreshReceiver() {
		unregisterReceiver(refreshReceiver);
	}
	
	BroadcastReceiver refreshReceiver = new RefreshReceiver();
	
	public class LocationListener implements BDLocationListener {
		
		/**
		 * Each callback logs the fix, copies the coordinates into the fields and calls
		 * saveLocation. After more than ten counted successes, the client is stopped and further
		 * fixes are ignored. A fix counts when the longitude is non-zero, the address is set and
		 * is not the text null, and the radius is at most 150; the fifth counted fix also stops
		 * the client.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			if(gpsSuccessCount > 10){

				locationClient.stop();
			}
			
			if (location == null)
			{
				return ;
			}

			if(gpsSuccessCount > 10)
				return;

        	StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            if (location.getLocType() == BDLocation.TypeGpsLocation){
            	 sb.append("\nspeed : ");
                 sb.append(location.getSpeed());
                 sb.append("\nsatellite : ");
                 sb.append(location.getSatelliteNumber());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
            	 sb.append("\n省：");
                 sb.append(location.getProvince());
                 sb.append("\n市：");
                 sb.append(location.getCity());
                 sb.append("\n区/县：");
                 sb.append(location.getDistrict());
                 sb.append("\naddr : ");
                 sb.append(location.getAddrStr());

                 // Only network fixes update the address; if the address is null, the text null or
                 // shorter than three characters, a new request is made.
                 address = location.getAddrStr();
                 
                 if(address == null || address.equals("null") || address.length() < 3)
                 {
                	 //重复请求，保证成功取到gps地址信息
                	 locationClient.requestLocation();
                 }
                 
                 sb.append(location.getAddrStr());
            } 
            sb.append("\nsdk version : ");
            sb.append(locationClient.getVersion()); 
            
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            
            saveLocation();
            
            
            String log = StringUtil.formatDouble(longitude, 3) + " " + StringUtil.formatDouble(latitude, 3) + " " ;
            
            if(address == null || address.equals("null") || address.length() < 3)
            	;
            else
            	log += " " + address;
            
			Logger.debug(TAG,"ADD by jdoe");
			Logger.debug(TAG,"baidu-gps:" + sb.toString());
			if(longitude != 0 && longitude != 0 && address != null && !address.equals("null") && location.getRadius() <= 150){

				gpsSuccessCount ++;

				Logger.debug(TAG,"iSuccessGetGpsInfoCnt = "+ gpsSuccessCount);
				
				//取得五次gps成功值  
				if(gpsSuccessCount >= 5){
					locationClient.stop(); 
					Logger.debug(TAG,"stop baidu gps!");
				}
			}

       	}

		/**
		 * POI results are only logged.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null){
				return ;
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
			Logger.info(TAG, sb.toString());
		}
	}
	
	int currentTabId = 0;

	int tabBroadcastCount = 0; 

	int tabChangeCount = 0;
	
	TabHost.OnTabChangeListener secondTabListener = new MenuTabBroadcastListener(this);

	TabHost.OnTabChangeListener	tabChangeListener		= new MenuTabChangeListener(this);
	
	/**
	 * Applies a loaded avatar bitmap as the view's background, ignoring a null view or a null
	 * bitmap.
	 */
	public class AvatarImageCallback implements ImageCallback
	{
		View imageView = null;
		
		public AvatarImageCallback(View view)
		{
			imageView = view;
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap)
		{
			if(imageView != null && bitmap != null)
			{
				imageView.setBackgroundDrawable(new ImageDrawable(bitmap));
			}
		}
	}
	
	/**
	 * On each refresh broadcast, reloads the channel list and saves the user list, but only when
	 * database is set. It skips the reload when op is back or when the first tab is selected.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		/** 接收广播的回调方法 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				
				String action = intent.getAction();
				if (action != null && action.equals(refreshAction)) {
					String op = intent.getStringExtra("op");
					
					if(op != null && op.equals("back")){
						return;
					}
					
					if (tabTitles[selectedIndex()].equals("首页")) {
						//这里是首页的.因为首页会触发onResume(初始化完成会触发),所以这里需要忽略
					}else{
						if(database != null){
							database.loadPindaoList();
							database.saveUserList();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handles the view action in priority order. A toggle extra opens, closes or toggles the menu;
	 * otherwise op quit finishes the screen; otherwise the tab_id extra is shown, and a missing or
	 * unknown id gives the first tab.
	 */
	class MenuControlReceiver extends BroadcastReceiver {
		/** 接收广播的回调方法 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String op = intent.getStringExtra("op");
				String autoToggle = intent.getStringExtra("toggle");
				
				Logger.debug(TAG, "onReceive op:" + op + "  toggle:" + autoToggle);
				
				if (autoToggle != null) {
					if (autoToggle.equals("open"))
						getSlidingMenu().showMenu(true);
					else if (autoToggle.equals("close"))
						getSlidingMenu().showContent(true);
					else
						getSlidingMenu().toggle();
				} else if (op != null && op.equals("quit"))
					finish();
				else {

					String actionTabId = intent.getStringExtra("tab_id");
					int n = indexOfTab(actionTabId);
					
					currentTabIndex = n;
					showTab(tabTitles[n]);
				}
			}
		}
	}

	class NewsNotifyReceiver extends BroadcastReceiver {
		/** 接收广播的回调方法 */
		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.debug(TAG, "newsNotifyReceiver-onReceive:"
					+ AppState.notifyCenter);

			// Badges are recomputed from AppState.notifyCenter; when it is null nothing changes.
			// notifyMenuChanged redraws the rows.
			if (AppState.notifyCenter != null) {
				NotifyCenter center = AppState.notifyCenter;

				// Feed count 11 drives the 动态 badge, counts 0 to 2 drive the 朋友 badge, and count
				// 13 drives the 设置 badge.
				tabHasNews[indexOfTab("动态")] = center
						.getFeedCount(11) > 0;

				tabHasNews[indexOfTab("朋友")] = center
						.getFeedCount(2) > 0
						|| center.getFeedCount(1) > 0
						|| center.getFeedCount(0) > 0;

				tabHasNews[indexOfTab("设置")] = center
						.getFeedCount(13) > 0;

				notifyMenuChanged();
			}

		}
	}
	
	/**
	 * Redraws the account header whenever the login status action arrives.
	 */
	class LoginStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshHeader();
		}
	}
}
