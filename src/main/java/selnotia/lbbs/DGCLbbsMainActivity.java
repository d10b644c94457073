/*
 * Hosts four bottom tabs in one activity group, and each tab's content is the window of another
 * activity embedded through the local activity manager. Every tab starts with a placeholder view
 * that is stored in both tabViews and initialViews. When showTab finds that a tab's entry is still
 * its placeholder, it builds the real view once and stores it in tabViews, so later visits reuse
 * it. TabItem.activate records the index in selectedTab before it calls showTab, and
 * loadCurrentTab relies on that. Tab 0 is activated during onCreate, so the home tab's activity
 * starts at launch.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaActivityGroup;
import selnotia.basic.WhiteActivity;
import selnotia.koudaits.R;
import selnotia.store.PrefStore;
import selnotia.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DGCLbbsMainActivity  extends SelnotiaActivityGroup{
	public String logTag = "DGCLbbsMainActivity-TAG";
	LinearLayout rootView = null;
	View currentView = null;
	/**
	 * Index of the tab on screen; it stays -1 until the first tab is activated.
	 */
	int currentIndex = -1;
	int selectedTab = 0;
	final int tabCount = 4;
	/**
	 * Placeholder for each index; while a tabViews entry is still this same object, that tab's
	 * real view has not been built.
	 */
	List<View> initialViews = new ArrayList<View>();
	LayoutInflater inflater;
	List<View> tabViews;
	String kindId = null;
	String kind = null;
	/**
	 * createTabView overwrites entry i with "tab:" + i before using it in a tag.
	 */
	String tabTags[] = new String[]{"0",
			"1",
			"2",
			"3",
			"4"};
	/**
	 * Indexed by tab id, so addTab accepts ids 0 to 3 only.
	 */
	TabItem tabItems[] = new TabItem[tabCount]; 

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws,
		// hence this order.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dgc_pindao_main);
		// Either extra may be absent, which leaves kind or kindId null; both are forwarded
		// unchanged through createTabIntent.
		if (getIntent() != null) {
			kindId = getIntent().getStringExtra("kind_id");
			kind = getIntent().getStringExtra("kind");
		}
		initViews();
	}
	
	void initViews(){
		rootView = (LinearLayout)findViewById(R.id.root_view);
		tabViews = new ArrayList<View>();
		inflater = getLayoutInflater();
		// The same placeholder object goes into both lists, so showTab can tell an unloaded tab by
		// identity.
		for(int i = 0;i < tabCount; i++){
			View initialView = inflater.inflate(R.layout.white_bg, null);
			tabViews.add(initialView);
			initialViews.add(initialView);
		}
		addTabs();
	}
	
	void showTab(int currentId){
		// Only one tab view is attached to rootView at a time; the previous one is detached, not
		// destroyed, and stays cached in tabViews.
		if(currentView != null){
			rootView.removeView(currentView);
			currentView = null;
		}
		currentView = tabViews.get(currentId);
		// loadCurrentTab builds the view for selectedTab, not currentId, so selectedTab must
		// already equal currentId here, as activate ensures.
		if(currentView == null || currentView.equals(initialViews.get(currentId))){
			loadCurrentTab();
		}
		if(currentView != null){
			rootView.addView(currentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		} else {
			Toast.makeText(this, "该页面无法启动",
					Toast.LENGTH_LONG).show();
		}
		currentIndex = currentId;
	}
	
	/**
	 * iconRid is the idle icon and selectedIconRid the icon shown once the tab is activated.
	 */
	void addTab(int id, int viewId, int bgRid, int selectedBgRid, int iconRid, int selectedIconRid, int labelRid, View.OnClickListener listener){
		// The id is also the item's index, which drives the index-3 special cases in TabItem.
		tabItems[id] = new TabItem(id, viewId, bgRid, selectedBgRid, iconRid, selectedIconRid, labelRid);
		tabItems[id].bindView(listener);
	}
	
	void addTabs(){
		//首页
		addTab(0, R.id.op_index, R.drawable.dgc_pindao_main_op_bg_left_selector, R.drawable.dgc_pindao_op_bg_left_pressed,
				R.drawable.dgc_pindao_main_op_icon_index_selector,
				R.drawable.home_blue_ico,
				R.string.dgc_pindao_op_index,
				new IndexClickListener(this));
		//发帖
		addTab(1, R.id.op_post, R.drawable.dgc_pindao_main_op_bg_center_selector, R.drawable.dgc_pindao_op_bg_center_pressed,
				R.drawable.dgc_pindao_main_op_icon_post_selector,
				R.drawable.new_blue_ico,
				R.string.dgc_pindao_op_post,
				new PostClickListener(this));
		addTab(2, R.id.op_fans, R.drawable.dgc_pindao_main_op_bg_center_selector, R.drawable.dgc_pindao_op_bg_center_pressed,
				R.drawable.dgc_pindao_main_op_icon_fans_selector,
				R.drawable.friend_blue_ico,
				R.string.dgc_pindao_op_fans,
				new FansClickListener(this));
		//写一帖
		addTab(3, R.id.op_new_post, R.drawable.dgc_pindao_main_op_bg_right_selector, R.drawable.dgc_pindao_main_op_bg_right_selector,
				R.drawable.pindao_main_op_icon_post_selector,
				R.drawable.write_blue_ico,
				R.string.dgc_pindao_op_new_post,
				new PostButtonClickListener(this));		
		// Tab 0 is activated only after all four buttons are bound, and that activation loads and
		// shows the home tab at startup.
		tabItems[0].activate();
	}
	
	/**
	 * kind and kind_id come from the launching intent; label is always 0 and pindao is always
	 * empty.
	 */
	Intent createTabIntent(Class<?> cls){
		Intent intent = new Intent(this, cls);
		intent.putExtra("kind", kind);
		intent.putExtra("kind_id", kindId);
		intent.putExtra("label",0);
		intent.putExtra("pindao","");
		return intent;
	}
	
	View createTabView(int viewId){
		View tabView = null;
		String tag = null;
		String parent = null;
		if(!tabViews.get(viewId).equals(initialViews.get(viewId))){
			parent = "huashuoFeedView:" + tabTags[viewId];
		}	
		// The tag for index i becomes "huashuoMainView:tab:i", e.g. "huashuoMainView:tab:1" for
		// tab 1, which gives each tab its own id in the local activity manager.
		tabTags[viewId] = "tab:" + viewId;
		// Indices 0 to 2 start the card list, posts and members activities; any other index starts
		// WhiteActivity with a bare intent that has no kind extras.
		switch (viewId) {
		case 0:
			Intent intent = createTabIntent(LbbsMainCardListActivity.class);
			tag = "huashuoMainView:" + tabTags[viewId];
			tabView = getLocalActivityManager()
			.startActivity(tag, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			break;
		case 1:
			Intent intent1 = createTabIntent(LbbsMainPostsActivity.class);	
			tag = "huashuoMainView:" + tabTags[viewId];
			tabView = getLocalActivityManager()
			.startActivity(tag, intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			break;
		case 2:	
			Intent intent2 = createTabIntent(LbbsMainMemsActivity.class);	
			tag = "huashuoMainView:" + tabTags[viewId];
			tabView = getLocalActivityManager().startActivity(tag, intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			break;	
		default:
			tag = "huashuoMainView:" + tabTags[viewId];
			tabView = getLocalActivityManager().startActivity(tag, new Intent(this, WhiteActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			break;
		}
		return tabView;
	}
	
	/**
	 * Uses selectedTab rather than a parameter; the new view replaces the placeholder in tabViews,
	 * so later calls to showTab for this index reuse it.
	 */
	void loadCurrentTab(){
		int index = selectedTab;
		currentView = createTabView(index);
		tabViews.set(index, currentView);
	}
	
	class TabItem{
		int index;
		int viewId;
		int background;
		int pressedBackground;
		int icon;
		int selectedIcon;
		int labelRes;
		boolean selected = false;
		public TabItem(int index, int viewId, int background,  int pressedBackground, int icon, int selectedIcon, int labelRes){
			this.index = index;
			this.viewId = viewId;
			this.background = background;
			this.pressedBackground = pressedBackground;
			this.icon = icon;
			this.selectedIcon = selectedIcon;
			this.labelRes = labelRes;
		}
		
		void bindView(View.OnClickListener listener){
			View opView = findViewById(viewId);
			opView.setBackgroundResource(background);
			View opLogo = opView.findViewById(R.id.op_logo);
			TextView opText = (TextView) opView.findViewById(R.id.op_text);
			opLogo.setBackgroundResource(icon);
			opText.setText(getString(labelRes));
			// With a null listener the button gets no click handler.
			if(listener != null){
				opView.setOnClickListener(listener);
			}
			if (index != 3) {
				opText.setTextColor(getResources().getColor(R.drawable.dgc_comm_gray));
			} else {
				opText.setTextColor(getResources().getColor(R.drawable.red));
			}
		}
		
		/**
		 * Sets both currentIndex and selectedTab before showTab, which loadCurrentTab needs; tab 3
		 * only gets its selected icon and never has a content view shown.
		 */
		void activate(){
			currentIndex = index;
			selectedTab = index;
			View opView = findViewById(viewId);
			opView.setBackgroundResource(background);
			View opLogo = opView.findViewById(R.id.op_logo);
			opLogo.setBackgroundResource(selectedIcon);
			TextView opText = (TextView) opView.findViewById(R.id.op_text);
			if (index != 3) {
				opText.setTextColor(getResources().getColor(R.drawable.dgc_comm_blue));
			}
			if(index != 3){
				showTab(index);
			}
		}
	}
	
	/**
	 * Returns true only when a stored login_phone exists and equals the stored ibg_udid; a missing
	 * login_phone gives false.
	 */
	boolean isLoggedIn(){
		PrefStore  sp = new PrefStore(this);
		String loginPhone = sp.getValue("login_phone");
		String udid = sp.getValue("ibg_udid");
		Logger.log(logTag, "udid:" + loginPhone + " ibg_udid:" + udid);
		if(loginPhone != null && loginPhone.equals(udid)){
			return true;
		} else {
			return false;
		}
	}
}
