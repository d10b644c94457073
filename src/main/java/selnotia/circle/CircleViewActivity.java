package selnotia.circle;

import android.app.AlertDialog;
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

import selnotia.store.PrefStore;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Tab host for one circle. The four tab arrays are parallel: index i must mean the same tab in
 * tabTitles, tabClasses, tabIcons and tabViews.
 */
public class CircleViewActivity extends TabActivity {
	
	public static String logTag = "CircleViewActivity-TAG";
	
	/**
	 * Titles also serve as tab ids, so indexOfTab maps a tab-change id back to its array index by
	 * matching these strings.
	 */
	public static String[] tabTitles = {"群聊", "成员" , "公告", "审核"};
	public static Class<?>[] tabClasses = {CircleMsgActivity.class, CircleUsersActivity.class, CircleNoticeActivity.class, CircleCheckUserActivity.class};
	public static int[] tabIcons = {R.drawable.circle_msg_selector, R.drawable.circle_mem_selector, R.drawable.circle_notice_selector, R.drawable.circle_check_selector};
	
	PrefStore prefs;
	
	Intent intent = null;
	String uid = null;
	
	TabHost tabHost = null;
	TabWidget tabWidget = null;
	
	String circleId = null;
	String circleName = null;
	String circleDesc = null;
	String imgId = null;
	
	String userId = null;
	int flag = 0;
	
	HashMap<String, View> viewCache = new HashMap<String, View>();
	
	String udid = null;
	
	/**
	 * Sized from tabIcons and filled by createTabView. setTabUnread reads a slot, so a slot must
	 * be filled before its badge is touched.
	 */
	View[] tabViews = new View[tabIcons.length];
	
	int memCount, msgCount, noticeCount, checkCount;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_view);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		intent = getIntent();
		prefs = new PrefStore(this);
		
		udid = prefs.getValue("ibg_udid");
		readIntentExtras();
		
		// A missing or one-character name means the extras are incomplete. Tabs are then built
		// only after the info request returns, in handleInfoResult.
		if(circleName == null || circleName.length() <= 1){
			loadCircleInfo();
		}
		else{
			initTabs();
		}
	}
	
	void initTabs(){
		
		Resources r = getResources();
		
		tabHost = getTabHost();
		tabHost.setup();
		
		tabWidget = getTabWidget();
		tabWidget.setBackgroundResource(R.drawable.home_public_dia_bg);
		
		tabHost.setOnTabChangedListener(tabChangeListener);
		
		// unread counts in tab order: messages, members, notices, checks
		int[] tabCounts = {msgCount, memCount, noticeCount, checkCount};
		
		for( int i = 0; i < tabTitles.length; i++ ){
			
			Intent tintent = new Intent(this, tabClasses[i]);
			tintent.putExtra("cid", circleId);
			tintent.putExtra("name", circleName);
			tintent.putExtra("desc", circleDesc);
			tintent.putExtra("flag", flag);
			tintent.putExtra("img_id", imgId);
			
			// createTabView stores tabViews[i] here, before setTabUnread(i, ...) below reads it.
			TabHost.TabSpec tspec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i)).setContent(tintent);
			
			tabHost.addTab(tspec);
			
			int cnt = tabCounts[i];
			// The badge is shown only for a positive count; zero or a missing extra leaves it
			// hidden.
			if( cnt > 0 )
				setTabUnread(i, true);
		}
		
		// Opens on the members tab. Moving away from tab 0 fires tabChangeListener, which hides
		// the members badge.
		tabHost.setCurrentTab(1);
		
		// The receiver is registered only here, after the tabs exist.
		registerOpReceiver();
	}
	
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			
			// The tab id is its title string, so a renamed title must stay unique.
			int idx = indexOfTab(tabId);
			if( idx >= 0 ){
				setTabUnread(idx, false);
			}
		}
		
	};
	
	int indexOfTab(String tabId){
		for( int i = 0; i < tabTitles.length; i++ )
			if( tabTitles[i].equals(tabId) ){
				return i;
			}
		// No title matched.
		return -1;
	}
	
	void setTabUnread(int idx, boolean show){
		
		Logger.log(logTag, "showTabNews:"+idx);
		
		// Out-of-range indexes are ignored; -1 from indexOfTab lands here.
		if( idx >= 0 && idx < tabTitles.length ){
			View v = tabViews[idx];
			View unreadView = v.findViewById(R.id.unread);
			if( unreadView != null ){
				if( show )
					unreadView.setVisibility(View.VISIBLE);
				else
					unreadView.setVisibility(View.GONE);
			}
		}
	}
	
	void readIntentExtras(){
		
		userId = intent.getStringExtra("uid");
		circleId = intent.getStringExtra("cid");
		circleName = intent.getStringExtra("name");
		circleDesc = intent.getStringExtra("desc");
		imgId = intent.getStringExtra("img_id");
		// Defaults to 2 when absent. openEditCircle grants management only for 0 or 1, so a
		// missing flag means no management rights.
		flag = intent.getIntExtra("flag", 2);
		
		memCount = intent.getIntExtra("mem_cnt", 0);
		msgCount = intent.getIntExtra("msg_cnt", 0);
		noticeCount = intent.getIntExtra("nfy_cnt", 0);
		checkCount = intent.getIntExtra("check_cnt", 0);
	}
	
	View createTabView(int idx){
		LayoutInflater inflater = LayoutInflater.from(this);
		// The tab widget is passed so layout params resolve, with attachToRoot false because
		// addTab attaches the view itself.
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.tab_item3, tabWidget, false);
		
		tabViews[idx] = rl;
		
		TextView titleView = (TextView)rl.findViewById(R.id.title);
		titleView.setText(""+tabTitles[idx]);
		ImageView iconView = (ImageView)rl.findViewById(R.id.icon);
		iconView.setBackgroundResource(tabIcons[idx]);
		
		return rl;
	}
	
	/**
	 * Leaves every field untouched on null or ret=false. A missing key throws at that getString
	 * and is logged, so the fields after it keep their earlier values.
	 */
	void parseCircleInfo(JSONObject jo){
		
		try{
			
			if( jo == null )
				return ;
			
			if( jo == null || !jo.getBoolean("ret") )
				return ;
			
			circleName = jo.getString("name");
			circleDesc = jo.getString("desc");
			userId = jo.getString("uid");
			imgId = jo.getString("img_id");
			flag = jo.getInt("flag");
			
			circleName = circleName == null ? "" : circleName;
			circleDesc = circleDesc == null ? "" : circleDesc;
		}catch(Exception ee){
			Logger.log(logTag, ""+ee.getLocalizedMessage());
		}
	}
	
	/**
	 * Reads infoJson as set before this runs. Failure finishes the activity, so no tabs are built.
	 */
	void handleInfoResult(){
		
		JSONObject jo = infoJson;
		
		try{
			if(  jo == null || !jo.getBoolean("ret") ) {
				Toast.makeText(this, "无法获取通讯录资料！" + (jo != null ? "原因：" + jo.getString("msg") :""), Toast.LENGTH_SHORT).show();
				finish();
			}
			else{
				
				parseCircleInfo(jo);
				initTabs();
			}
			
		}catch(Exception ee){
			Logger.log(logTag, ""+ee.getLocalizedMessage());
		}
	}
	
	boolean loading = false;
	final Runnable infoResultTask = new CircleViewInfoResultTask(this);
	
	JSONObject infoJson = null;
	
	public void loadCircleInfo(){
		
		// Repeat calls are no-ops while loading is set.
		if( loading == true )
			return ;
		
		loading = true;
		
		udid = prefs.getValue("ibg_udid");
		
		new HttpAsyncClient(prefs).postByResource(
				R.string.circle_info_url,
				new CircleViewInfoCallback(this),
				new Object[]{ "uid", udid, "cid", circleId } );
	}
	
	BroadcastReceiver opReceiver = new QuitReceiver();
	
	int tabState = 0;
	
	void registerOpReceiver(){
		IntentFilter opFt =
            new IntentFilter("com.selnotia.circle.op_page");
            registerReceiver(opReceiver,opFt);
	}
	
	public void onDestroy(){
		// registered only once the tabs were built
		if( tabHost != null )
			unregisterReceiver(this.opReceiver);
		super.onDestroy();
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.circle_menu, menu);
		
		return true;
	}
	
	
	protected void confirmQuit() {
		
		new AlertDialog.Builder(this)
		.setTitle("确定退出通讯录“"+circleName+"”？")
		.setMessage("退出通讯录后，您将不能再查询圈内人的名片、公告、群聊信息！")
		.setPositiveButton("确定退出", new MenuQuitConfirmListener(this) )
		.setNegativeButton("取消", new MenuQuitCancelListener(this) )
		.show();
	}
	
	void openEditCircle(){
		// 判定权限
		if( flag == 0 || flag == 1){
			Intent infoIntent = new Intent(this, CircleInfoActivity.class);
			infoIntent.putExtra("cid", circleId);
			startActivityForResult(infoIntent, 1);
		}
		else
		{
			new AlertDialog.Builder(this)
            .setTitle("您没有该通讯录的管理权限")
            .setMessage("管理员权限是指创建者、管理员所拥有的管理通讯录的权限！")
            .setPositiveButton("确定", null)
            .create()
            .show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		
		case R.id.opt_edit_circle:
			openEditCircle();
			break;
		case R.id.opt_quit_circle:
			confirmQuit();
			break;
		// Unhandled items return false so the framework can handle them.
		default:
			ret = false;
		}

		return ret;
	}
	
	///////////// task ///////////////////
	
	boolean quitting = false;
	JSONObject quitJson = null;
	
	final Handler handler = new Handler();
	final Runnable quitResultTask = new MenuQuitResultTask(this);
	
	void quitCircle(String uid, String cid){
		
		// Repeat calls are no-ops while quitting is set.
		if( quitting == true )
			return ;
		quitting = true;
		
		new HttpAsyncClient(prefs).postByResource(
				R.string.quit_circle_url,
				new MenuQuitCallback(this),
				new Object[]{ "cid", cid, "uid", uid } );
	}
	
	void handleQuitResult() {
		
		JSONObject jo = this.quitJson;
		
		try {
			// On failure the screen stays open; only a successful quit finishes it.
			if (jo == null || !jo.getBoolean("ret")) {

				Toast.makeText(
						this,
						"退出失败！"
								+ (jo != null ? "原因：" + jo.getString("msg") : ""),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "退出成功！", Toast.LENGTH_SHORT).show();
				finish();
			}

		} catch (Exception ee) {
			Logger.log(logTag, "" + ee.getLocalizedMessage());
		}
	}
	
	class QuitReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent i) {
			
			// A null intent is ignored.
			if( i == null )
				return ;
			
			String op = i.getStringExtra("op");
			
			// Only the "quit" op closes this screen; other ops are ignored.
			if( op.equals("quit") ){
				finish();
			}
		}
		
	}
}
