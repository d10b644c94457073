/*
 * Hosts embedded activities in an ActivityGroup and swaps the whole content view between a home
 * view from HuashuoViewActivity and a friends view from UserFriendsViewActivity. Switch requests
 * arrive either as a new intent or as a broadcast on the huashuo_root_action string, and both
 * paths handle the same extras. An op of "quit" finishes the activity, a tab_id of "朋友" shows
 * friends, and any other tab_id shows home and rebroadcasts that tab_id on the huashuo_view_action
 * string. The receiver is registered through initTabs in onCreate and unregistered in onDestroy.
 */
package selnotia.koudaits;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import selnotia.log.Logger;
import selnotia.sns.UserFriendsViewActivity;

public class HuashuoRootActivity extends ActivityGroup {
	
	public static String TAG = "HuashuoRootActivity-TAG";
	
	View homeView = null;
	View friendsView = null;
	LinearLayout container = null;

	BroadcastReceiver tabReceiver = new TabReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		initTabs();
	}

	void initTabs() {

		setContentView( homeView = createHomeView() );

		registerTabReceiver();
	}

	View createHomeView() {
		String activityId = "view";
		Intent intent = new Intent(this, HuashuoViewActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return getLocalActivityManager()
				.startActivity(activityId, intent).getDecorView();
	}
	
	View createFriendsView() {
		String activityId = "friends";
		Intent intent = new Intent(this, UserFriendsViewActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return getLocalActivityManager()
				.startActivity(activityId, intent).getDecorView();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		this.setIntent(intent);

		String op = intent.getStringExtra("op");
		if (op != null && op.equals("quit")) {
			this.finish();
			return;
		}

		String tabId = intent.getStringExtra("tab_id");

		if (tabId != null) {
			if (tabId.equals("朋友")) {
				this.showFriendsTab();
			} else{
				switchTab(tabId);
			}
			
		}
	}

	void registerTabReceiver() {
		String action = this.getString(R.string.huashuo_root_action);
		IntentFilter filter = new IntentFilter(action);

		this.registerReceiver(this.tabReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Pairs with registerTabReceiver in initTabs; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		this.unregisterReceiver(this.tabReceiver);

		super.onDestroy();
	}

	void showFriendsTab() {
		// Each view is created the first time it is asked for and reused after that.
		friendsView = friendsView == null ? this.createFriendsView() : friendsView;

		this.setContentView(friendsView);
	}

	void switchTab(String tabId) {
		homeView = homeView == null ? this.createHomeView() : homeView;

		this.setContentView(homeView);
		
		if (tabId != null) {
			// The home child learns the chosen tab only through this broadcast; the content view
			// itself is the same home view for every tab_id other than "朋友".
			String action = this.getString(R.string.huashuo_view_action);

			Intent intent = new Intent(action);
			intent.putExtra("tab_id", tabId);

			this.sendBroadcast(intent);
		}
	}

	class TabReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String op = intent.getStringExtra("op");
				if (op != null && op.equals("quit")) {
					HuashuoRootActivity.this.finish();
					return;
				}

				String tabId = intent.getStringExtra("tab_id");
				Logger.log(TAG, "into onReceive tabId:" + tabId);
				if (tabId != null) {
					if (tabId.equals("朋友")) {
						showFriendsTab();
					} else{
						switchTab(tabId);
					}
				}
			}
		}
	}

}
