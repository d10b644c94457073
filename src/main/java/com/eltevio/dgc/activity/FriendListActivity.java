/*
 * Shows the chat screen: a three-page ViewPager with a first list, an expandable friend list split
 * into three groups, and a nearby-users list, each filled by POST requests whose callbacks receive
 * this activity. initViews reads the login from AppPreferences, starts the message and friend
 * requests, then measures the tab cursor and builds the pages; the cursor must be measured first
 * because PageChangeListener reads its offsets when it is created. Selecting a page moves the
 * cursor, recolours the tabs and may trigger a reload. While the activity is in the foreground it
 * listens for friend-request broadcasts and keeps a background friend service running, stopping it
 * on pause and on destroy.
 */
package com.eltevio.dgc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.ViewPagerAdapter;
import com.eltevio.dgc.adapter.ChartUserAdapter;
import com.eltevio.dgc.adapter.FriendGroupAdapter;
import com.eltevio.dgc.adapter.NearbyUserAdapter;
import com.eltevio.dgc.entity.ChartUser;
import com.eltevio.dgc.entity.FriendInfo;
import com.eltevio.dgc.entity.GroupFriend;
import com.eltevio.dgc.entity.NearUser;
import com.eltevio.dgc.service.AppNotficationBindService;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.util.Logger;
import com.ixmerel.tools.widget.CustomTitleLayout;
import com.ixmerel.tools.widget.listview.XListView;

import java.util.ArrayList;
import java.util.List;

import selnotia.basic.UserLoginActivity;
import selnotia.koudaits.R;
import selnotia.sns.UserListActivity;

public class FriendListActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Assigned in initViews, so it refers to the most recently initialised instance; nothing in
	 * this class sets it back to null.
	 */
	public static FriendListActivity instance = null;

	private ViewPager viewPager; // 用来放置切换显示的页
	private List<View> pageViews; // 将要分页显示的View装入数组中
	private ImageView tabCursor; // 用来动态显示标签滚动条
	private int cursorWidth; // 标签滚动条宽度
	private int cursorOffset = 0; // 动画的图片偏移量
	private int currentPage = 1; // 当前页序号,从0开始
	private CustomTitleLayout titleLayout;

	/**
	 * Shared client used only by loadFriendRequests and created in initViews, so initViews must
	 * run before any friend-request broadcast is handled.
	 */
	private HttpClient requestClient;

    //广播
    public MessageReceiver messageReceiver;
	/**
	 * 初始化各个组件
	 */
	@Override
	protected void initViews() {
		instance = this;

        requestClient = new HttpClient();

		// Fills userName, userId and sessionId, which every request built below sends as uid, s_id
		// and s_udid.
		checkLogin();
		//用户标题头
		titleLayout = (CustomTitleLayout) findViewById(R.id.custom_title_layout);
		titleLayout.setTitleText("聊天");
		titleLayout.setRightBtnDrawable(R.drawable.add_btn);
		titleLayout.getRightBtn().setHeight(19);
		titleLayout.getRightBtn().setWidth(22);
		titleLayout.getRightBtn().setOnClickListener(new AddFriendClickListener(this));

		// loadFriends must run before initTabViews because it assigns groups, which initTabViews
		// hands to the FriendGroupAdapter; initCursor must also come first because the
		// PageChangeListener created in initTabViews reads cursorOffset and cursorWidth when
		// constructed.
		loadUserMsgs();
		loadFriends();
		initCursor();
		initTabViews();
	}

	//验证有无登录
	public boolean checkLogin(){
		// A null or empty user name opens UserLoginActivity, finishes this activity and returns false.
		boolean bLogin = true;
		userName = AppPreferences.getInstance().getUserName();
		userId = AppPreferences.getInstance().getUdid();
		sessionId = AppPreferences.getInstance().getSessionId();
		Log.e("FriendListActivity","uid:" + userId + "   username：" + userName);
		// An empty user name counts as logged out, just like null.
		if(userName==null || userName.length()<=0){
			Intent intent = new Intent();
			intent.setClass(FriendListActivity.this, UserLoginActivity.class);
			startActivity(intent);
			finish();

			bLogin = false;
		}
		return bLogin;
	}

	/**
	 * 设置页面
	 */
	@Override
	protected void layoutView() {
		setContentView(R.layout.activity_chart);
	}

	/**
	 * 扩展项初始化
	 */
	@Override
	protected void onInitExtra() {

	}

	//跳转到添加好友页面
	public void addFriendOnClick(View v){
		Intent intent = new Intent();
		intent.setClass(FriendListActivity.this, UserListActivity.class);
		startActivity(intent);
	}

	/*
	 * 生成好友信息
	 */
	List<FriendInfo> friends;
	private void loadFriends(){
		friends = new ArrayList<FriendInfo>();
		// Every group uses a FriendsCallback. Each callback gets the index value at the time of the
		// call, not the shared groupIndex field.
		for(groupIndex = 0; groupIndex < tabTitles.length; groupIndex++ ) {
			new HttpClient();
			RequestParams params = new RequestParams();
			AppPreferences.getInstance();
			params.addParams("uid", userId,"begin",0,"len",100,"s_id",
					sessionId, "s_udid", userId);
			String url = "";
			// Index 0 asks for friends through requestFriends, index 1 for recent net friends, and
			// every higher index for strangers; with three titles the loop sends exactly three
			// POSTs, each for up to 100 entries from offset 0.
			if(groupIndex==0) {
				//好友
				url = ImageUrlBuilder.buildUrl(this,R.string.sns_good_friends);
				requestFriends(groupIndex,url,params);
			}else if(groupIndex==1){
				//最近网友
				url = ImageUrlBuilder.buildUrl(this,R.string.sns_net_friends);
				requestNetFriends(groupIndex,url,params);
			}else {
				//陌生人
				url = ImageUrlBuilder.buildUrl(this,R.string.sns_unkown_friends);
				requestNetFriends(groupIndex,url,params);
			}
		}
		// Runs as soon as the three requests have been sent, grouping whatever friends holds at
		// that moment; the list was replaced at the top of this method, so entries from an earlier
		// call are dropped.
		groupFriends(friends);
	}

	/**
	 * Sends the same POST with the same FriendsCallback as requestNetFriends; the two differ only
	 * in the group index their callers pass.
	 */
	public void requestFriends(final int group,String url,RequestParams params){
		new HttpClient().send(HttpRequest.HttpMethod.POST, url, params,
				new FriendsCallback(this, group));
	}

	public void requestNetFriends(int group,String url,RequestParams params){
		new HttpClient().send(HttpRequest.HttpMethod.POST, url,params,
				new FriendsCallback(this, group));
	}

	/**
	 * 加载聊天用户消息
	 */
	final void loadUserMsgs() {
		chartUsers = new ArrayList<>();
		String url = ImageUrlBuilder.buildUrl(this, R.string.sns_user_msgs);
		HttpClient httpClient = new HttpClient();
		RequestParams params = new RequestParams();
		// The offset is friendPage times friendPageSize: with the defaults, page 0 and size 20, it
		// asks for 20 entries from offset 0, and page 2 would start at 40.
		params.addParams("uid", userId, "s_id", sessionId, "s_udid", userId,
				"begin",friendPage * friendPageSize, "plen", friendPageSize);
		httpClient.send(HttpRequest.HttpMethod.POST, url,
				params, new UserMsgsCallback(this));
	}

	/**
	 * 分组
	 *
	 * @param friendlist
	 */
	final void groupFriends(List<FriendInfo> friendlist) {
		// A new list replaces groups instead of clearing the old one, so an adapter built on an
		// earlier list keeps that earlier list.
		groups = new ArrayList<>();
		for (int i = 0; i < tabTitles.length; i++) {
			List<FriendInfo> lfriend = new ArrayList<>();
			GroupFriend gf = new GroupFriend(tabTitles[i], lfriend);
			// Each friend is placed by getGroup(): 0 goes under the first title, 1 the second, 2
			// the third; any other value appears in no group, and every group is built even when
			// empty. The scan repeats once per title, so three titles mean three passes over
			// friendlist.
			for (FriendInfo friend : friendlist)
				if (friend.getGroup() == i) {
					lfriend.add(friend);
				}
			groups.add(gf);
		}
	}

	/**
	 * 加载附近的人
	 */
	final void loadNearby() {
		nearUsers = new ArrayList<>();
		String url = ImageUrlBuilder.buildUrl(this, R.string.nearby_users);
		String longitude = AppPreferences.getInstance().getLongitude();
		String latitude = AppPreferences.getInstance().getLatitude();
		String address = AppPreferences.getInstance().getAddress();
		HttpClient httpClient = new HttpClient();
		RequestParams params = new RequestParams();
		// Location comes from the values last stored in AppPreferences, not from a fresh fix;
		// paging works as in loadUserMsgs, so nearbyPage 1 with size 20 would start at offset 20.
		params.addParams("uid", userId, "s_id", sessionId, "s_udid", userId,
				"gps_lng", longitude, "gps_lat", latitude,
				"loc_addr", address,
				"begin", nearbyPage * nearbyPageSize,
				"plen", nearbyPageSize,"app_kind",getString(R.string.ibg_kind));
		httpClient.send(HttpRequest.HttpMethod.POST, url,
				params, new NearbyCallback(this));
	}

	private void initTabViews() {

		//显示好友请求信息
		friendRequestList = (LinearLayout)findViewById(R.id.friend_request_list);
		// Hidden at start; nothing in this class makes it visible again.
		friendRequestList.setVisibility(View.GONE);
		friendRequestList.setOnClickListener(new FriendRequestClickListener(this));

		//显示好友总数
		friendListSize = (TextView)findViewById(R.id.friend_list_size);
		friendListSize.setText("");

		firstTab = (TextView) findViewById(R.id.chart_tab1);
		firstTab.setOnClickListener(this);
		secondTab = (TextView) findViewById(R.id.chart_tab2);
		secondTab.setOnClickListener(this);
		thirdTab = (TextView) findViewById(R.id.chart_tab3);
		thirdTab.setOnClickListener(this);

		firstTab.setTextColor(getResources().getColor(R.color.friend_tab_title));
		secondTab.setTextColor(getResources().getColor(R.color.black));
		thirdTab.setTextColor(getResources().getColor(R.color.black));

		tabCursor = (ImageView) findViewById(R.id.tab2_bg);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pageViews = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Pages one and three inflate the same chart_tab3 layout; each inflation is a separate
		// view tree, so each page gets its own loading panel and list view, both found by the same
		// ids.
		View pageOneView = layoutInflater.inflate(R.layout.chart_tab3, null);
		pageOneLoading = (RelativeLayout) pageOneView.findViewById(R.id.loading_data);
		pageOneLoading.setVisibility(View.VISIBLE);

		View pageTwoView = layoutInflater.inflate(R.layout.chart_tab2, null);

		View pageThreeView = layoutInflater.inflate(R.layout.chart_tab3, null);
		pageThreeLoading = (RelativeLayout) pageThreeView.findViewById(R.id.loading_data);
		pageThreeLoading.setVisibility(View.VISIBLE);

		// The order of pageViews fixes the page indices used by onClick and onPageSelected: 0 the
		// first list, 1 the friend groups, 2 the nearby list.
		pageViews.add(pageOneView);
		pageViews.add(pageTwoView);
		pageViews.add(pageThreeView);

		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		// The listener is built here, after initCursor, so its offset_two field captures the
		// measured cursor values.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);

		pageOneListView = (XListView) pageOneView.findViewById(R.id.tab3_listView);
		pageOneListView.setOnItemClickListener(new PageOneItemClickListener(this));
		// Pull-to-load-more is off on both lists; only the refresh listener is attached.
		pageOneListView.setPullLoadEnable(false);
		pageOneListView.setXListViewListener(new PageOneRefreshListener(this));

		groupListView = (ExpandableListView)pageTwoView.findViewById(R.id.tab2_listView);
		groupAdapter = new FriendGroupAdapter(this, groups);
		groupListView.setAdapter(groupAdapter);
		groupListView.setGroupIndicator(null);
		groupListView.setDivider(null);
		groupListView.setFocusable(true);
		pageThreeListView = (XListView) pageThreeView.findViewById(R.id.tab3_listView);
		pageThreeListView.setOnItemClickListener(new PageThreeItemClickListener(this));
		pageThreeListView.setPullLoadEnable(false);
		pageThreeListView.setXListViewListener(new NearbyRefreshListener(this));
	}

	public void loadFriendRequests(){
		String url =  ImageUrlBuilder.buildUrl(this, R.string.get_mkf_reqs);
		RequestParams params = new RequestParams();
		params.addParams( "uid", userId,
				"s_id", sessionId, "s_udid", userId,
				"begin",0, "len", 20);
		requestClient.send(HttpRequest.HttpMethod.POST, url, params, new FriendReqsCallback(this));
	}

	@Override
	public void onClick(View view) {
		// Each tab only switches the pager; the highlight, cursor movement and any loading happen
		// in PageChangeListener.onPageSelected when the page changes.
		switch (view.getId()) {
		case R.id.chart_tab1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.chart_tab2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.chart_tab3:
			viewPager.setCurrentItem(2);
			break;
		}
	}

	/**
	 * 初始化标签头滚动条位置
	 */
	private void initCursor() {
		tabCursor = (ImageView) findViewById(R.id.tab2_bg);
		// The drawable is decoded only to read its pixel width, which becomes the cursor width
		// used by every offset.
		cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.topbar_select).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centres the cursor under the first of three equal tabs, using integer division: a
		// 1080-pixel screen and a 200-pixel cursor give (360 - 200) / 2 = 80.
		cursorOffset = (dm.widthPixels / 3 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		tabCursor.setImageMatrix(matrix);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance between the same point of two neighbouring tabs, fixed when the listener is
		 * constructed: with the 80 and 200 above it is 80 * 2 + 200 = 360, one third of the
		 * screen.
		 */
		int offset_two = cursorOffset * 2 + cursorWidth;// 标签1移动到标签2位置的偏移量

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float offset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// Each animation starts from offset_two, the second tab's position, whatever page was
			// shown before, and ends at 0, offset_two or twice it; the pager has three pages, so
			// position is 0 to 2 and animation is always set.
			switch (position) {
			case 0:
				animation = new TranslateAnimation(offset_two, 0, 0, 0);
				firstTab.setTextColor(getResources().getColor(R.color.friend_tab_title));
				secondTab.setTextColor(getResources().getColor(R.color.black));
				thirdTab.setTextColor(getResources().getColor(R.color.black));
				break;
			case 1:
				animation = new TranslateAnimation(offset_two, offset_two, 0, 0);
				//加载好友
				loadFriends();

				firstTab.setTextColor(getResources().getColor(R.color.black));
				secondTab.setTextColor(getResources().getColor(R.color.friend_tab_title));
				thirdTab.setTextColor(getResources().getColor(R.color.black));

				break;
			case 2:
				animation = new TranslateAnimation(offset_two, offset_two * 2, 0, 0);
				//加载附近的网友
				if (nearbyLoaded) {
					loadNearby();
					nearbyLoaded = !nearbyLoaded;
				}
				firstTab.setTextColor(getResources().getColor(R.color.black));
				secondTab.setTextColor(getResources().getColor(R.color.black));
				thirdTab.setTextColor(getResources().getColor(R.color.friend_tab_title));
				break;
			}
			currentPage = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// Duration is in milliseconds; the translation is added on top of the cursorOffset
			// already applied by the image matrix.
			animation.setDuration(300);
			tabCursor.startAnimation(animation);
		}
	}

	private TextView firstTab;
	private TextView secondTab;
	private TextView thirdTab;
	ExpandableListView groupListView;
	FriendGroupAdapter groupAdapter;
	List<GroupFriend> groups;
	XListView pageOneListView;
	ChartUserAdapter chartUserAdapter;
	List<NearUser> nearUsers;
	XListView pageThreeListView;
	NearbyUserAdapter nearbyAdapter;
	RelativeLayout pageOneLoading;
	RelativeLayout pageThreeLoading;
	LinearLayout friendRequestList;
	TextView friendListSize;
	List<ChartUser> chartUsers;

	/**
	 * Its length sets both how many requests loadFriends sends and how many groups groupFriends
	 * builds; the order matches the group index each friend reports.
	 */
	private String[] tabTitles = { "朋友", "网友", "陌生人" };

	/**
	 * Page numbers and sizes that loadUserMsgs and loadNearby turn into begin offsets; nothing in
	 * this class changes them.
	 */
	int friendPage = 0;
	int friendPageSize = 20;
	int nearbyPage = 0;
	int nearbyPageSize = 20;
	private String userId = null;
	private String sessionId = null;
	private String userName = null;
	private boolean friendsLoaded = true;
	private boolean nearbyLoaded = true;

	int groupIndex = 0;

	/**
	 * FriendListHandler gets this activity and serves as the activity's Handler.
	 */
	Handler handler = new FriendListHandler(this);

	@Override
	protected void onDestroy() {
		// The running check looks the service up by class name, while stopping uses the
		// com.friend.service action with this app's package set, since service intents without a
		// package are rejected on current Android.
		if(AppNotficationBindService.isServiceRunning(getContext(),"com.eltevio.dgc.service.FriendService")){
			stopService(new Intent("com.friend.service").setPackage(getPackageName()));
			Log.e("FriendListActivity-TAG", "关闭服务");
		}
		finish();
		super.onDestroy();
	}
    @Override
	protected void onPause() {
		super.onPause();
        //注销广播
        unregisterReceiver(messageReceiver);

		Logger.debug("关闭服务:" + AppNotficationBindService.isServiceRunning(getContext(),"com.eltevio.dgc.service.FriendService"));
		// Stopping here and starting in onResume keeps the service running only while this
		// activity is in the foreground.
		if (AppNotficationBindService.isServiceRunning(getContext(),"com.eltevio.dgc.service.FriendService")) {
			stopService(new Intent("com.friend.service").setPackage(getPackageName()));
			Log.e("FriendListActivity-TAG", "关闭服务");
		}
	}

	@Override
	protected void onResume() {
		 super.onResume();
        //注册广播
        registerMessageReceiver();

		Logger.debug("启动服务:" + AppNotficationBindService.isServiceRunning(getContext(), "com.eltevio.dgc.service.FriendService"));
		if(!AppNotficationBindService.isServiceRunning(getContext(), "com.eltevio.dgc.service.FriendService")){
			startService(new Intent("com.friend.service").setPackage(getPackageName()));
			Log.e("FriendListActivity-TAG", "服务启动成功");
		}
    }

    //注册广播接收器
    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mkf.reqs");
        registerReceiver(messageReceiver, filter);
    }

    //好友请求广播接收器
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the com.mkf.reqs action is registered, so every broadcast reaching here reloads
            // the first 20 friend requests through the shared requestClient.
            if (intent.getAction().equals("com.mkf.reqs")) {
                loadFriendRequests();
            }
        }
    }

}
