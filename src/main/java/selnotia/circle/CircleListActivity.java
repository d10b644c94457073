/*
 * Lists circles that the user has not joined, or circles matching a search, fetched pageSize (10)
 * at a time. onCreate sets up the title, views and search, clears the list, then calls loadMore,
 * which posts begin=page*pageSize and len. handleListResult turns listResult into CircleInfo items
 * and sets page to -2 when a batch comes back short. onScroll calls loadMore again when the last
 * row is visible. Tapping a row checks login, asks for confirmation and calls requestJoin;
 * handleJoinResult shows one of three dialogs. List positions are one higher than item indices,
 * which onItemClick, filterItems and refreshList all account for.
 */
package selnotia.circle;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleListActivity extends SelnotiaBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CSShareLayout.PortalInfoProvider {
	public static String TAG = "CircleUsersActivity-TAG";

	PullToRefreshListView listView = null;
	private List<CircleInfo> items = null;
	CircleListAdapter adapter = null;
	LinearLayout loadingLayout = null;
	TextView loadText = null;
	View resultView = null;
	TextView resultText = null;
	View refreshButton = null;
	View refreshListButton = null;
	View searchButton = null;
	/**
	 * Counts pages already fetched. loadMore sends begin=page*pageSize, so page 3 asks for begin
	 * 30, len 10.
	 */
	int page = 0;
	int pageSize = 10;
	/**
	 * Item count taken when a load starts. refreshList uses it to choose the row to scroll to and
	 * to decide whether a failure shows the error panel.
	 */
	int countBeforeLoad = 0;
	
	EditText keyEdit =  null;
	View searchBtn = null;
	String keyword = "";

	/**
	 * Chooses the search URL over the not-joined URL in loadMore; changing it does not reset items
	 * or page.
	 */
	boolean searchMode = false;

	Drawable defaultLogo = null;
	AvatarLoader imageLoader = null;
	boolean refreshPending = false;
	TitleSimpleLayout titleLayout= null;
	/**
	 * One listener instance is shared by both refresh buttons.
	 */
	View.OnClickListener refreshClickListener = new ListRefreshClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Window features have to be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.circle_list);
		defaultLogo = getResources().getDrawable(R.drawable.users);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imageLoader = new AvatarLoader(this);
		initTitle();
		initViews();
		initSearch();
		// Clearing first makes the initial request start at begin 0.
		resetList();
		loadMore();
	}

	void initTitle(){		
		titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);
		titleLayout.setOPListener(new TitleOpListener(this));
		titleLayout.setOPDrawable(R.drawable.dgc_title_jia_selector);
		titleLayout.setButtonsVisible(true, true);
		titleLayout.setTitle(getString(R.string.dgc_circle_jia));		
	}

	@Override
	public PortalInfo getPortalInfo(){		
		return InnerPage.buildItem(titleLayout.getTitle());
	}

	/**
	 * loadMore returns early while this flag is set, so two list requests cannot be in flight from
	 * it at the same time.
	 */
	boolean loading = false;

	void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(new ListRefreshListener(this));

		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);
		resultView = findViewById(R.id.load_result);
		resultText = (TextView) findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		refreshListButton = findViewById(R.id.refresh_list);
		if (refreshButton != null)
			refreshButton.setOnClickListener(refreshClickListener);
		if (refreshListButton != null)
			refreshListButton.setOnClickListener(refreshClickListener);

		searchButton = findViewById(R.id.search);
		if (searchButton != null)
			searchButton.setOnClickListener(new SearchClickListener(this));
	}

	/**
	 * Login counts only when the stored "login_phone" equals "ibg_udid". As a side effect, udid is
	 * refreshed for later requests. On false, the dialog is shown and the method returns at once,
	 * without waiting for the user.
	 */
	boolean checkLogin(){
		String lastUdid = kvStore.getValue("login_phone");
		udid = kvStore.getValue("ibg_udid");
		Logger.log(TAG, "udid:" + lastUdid + " ibg_udid:" + udid);
		if (lastUdid != null && lastUdid.equals(udid)) {
			return true;
		} else {			
			new AlertDialog.Builder(this)
			.setTitle("请先登录帐号")
			.setMessage(getResources().getString(R.string.not_login_info2))
			.setPositiveButton("确定", new LoginDialogListener(this))
			.create().show();
			return false;
		}		
	}		
	
	void initSearch() {
		keyEdit = (EditText)findViewById(R.id.key);
		
		searchBtn = findViewById(R.id.search_btn);

		setSearchMode(false);

		if (searchBtn != null) {
			searchBtn.setOnClickListener(new SearchButtonListener(this));
		}
	}

	void setSearchMode(boolean f) {
		searchMode = f;
	}

	/**
	 * The list is cleared and the adapter notified before both are dropped, because the adapter
	 * holds the same list object.
	 */
	void resetList() {
		if (items != null && adapter != null) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		items = null;
		adapter = null;
		page = 0;
		countBeforeLoad = 0;
	}

	void sendStatusBroadcast() {
		Intent in = new Intent("com.selnotia.sns.user_friend.change_page");
		in.putExtra("op", "status");
		sendBroadcast(in);
	}

	/**
	 * A response with ret false changes nothing, and page does not advance. Each item needs every
	 * key; one missing key aborts the loop, so the items added before it stay, but the adapter is
	 * not rebuilt and page is not updated. Example: 10 items make page+1, 7 items make page -2,
	 * and an empty array shows the result panel and also sets page -2.
	 */
	void handleListResult() {
		JSONObject temp = listResult;
		if (temp == null)
			return;
		try {
			boolean ret = temp.getBoolean("ret");
			if (ret) {
				JSONArray array = temp.getJSONArray("list");
				if (array != null && array.length() > 0) {
					if (items == null)
						items = new ArrayList<CircleInfo>();
					for (int index = 0; index < array.length(); index++) {
						JSONObject item = array.getJSONObject(index);
						CircleInfo circle = new CircleInfo();
						circle.createUid = item.getString("create_uid");
						circle.desc = item.getString("desc");
						circle.kind = item.getString("kind");
						circle.name = item.getString("name");
						circle.gpsLng = item.getDouble("gps_lng");
						circle.gpsLat = item.getDouble("gps_lat");
						circle.createTime = item.getLong("create_time");
						circle.userName = item.getString("user_name");
						circle.txId = item.getString("tx_id");
						circle.imgId = item.getString("img_id");
						circle.cid = item.getString("cid");
						circle.num = item.getInt("num");

						Drawable logo = null;
						// A null logo here leaves the adapter with defaultLogo, which is stored
						// beside it.
						if (circle.imgId != null && !circle.imgId.equals("0")) {
							logo = new ImageDrawable(imageLoader.loadAvatar(
									circle.imgId, new ItemLogoTarget(circle)));
						}
						circle.logo = logo;
						circle.defaultLogo = defaultLogo;
						items.add(circle);
					}
					// A new adapter over the same growing list is built for each batch.
					adapter = new CircleListAdapter(this, items);
					listView.setAdapter(adapter);
					resultView.setVisibility(View.GONE);
				} else {
					resultView.setVisibility(View.VISIBLE);
				}

				// -2 表示没有更多数据
				if (array == null || array.length() < pageSize)
					page = -2;
				else
					page += 1;
			}
		} catch (Exception e) {
			Logger.log(TAG, "" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	public class ItemLogoTarget implements ImageCallback {
		CircleInfo item = null;

		public ItemLogoTarget(CircleInfo item) {
			this.item = item;
		}

		@Override
		public void onImageLoaded(Bitmap logoNew) {
			if (item == null)
				return;
			// A null bitmap clears the item's logo instead of keeping the earlier one.
			if (logoNew == null)
				item.logo = null;
			else
				item.logo = new ImageDrawable(logoNew);
			// The repaint is handed to the activity's handler, whose looper is the thread that built the
			// activity.
			handler.post(new AvatarUpdateTask(CircleListActivity.this));
		}

	}

	final void loadMore() {
		// Once page is -2, no more requests are sent; only a pending pull-to-refresh is ended.
		if (page == -2) {
			if (refreshPending)
				listView.onRefreshComplete();
			refreshPending = false;
			return;
		}
		if (loading)
			return;
		loading = true;
		countBeforeLoad = items == null ? 0 : items.size();
		loadingLayout.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
		int resource = searchMode ? R.string.search_circles_url : R.string.notjoin_circles_url;
		new HttpAsyncClient(kvStore)
				.postByResource(resource, new ListResponseListener(this),
						new Object[] { "uid", udid, "key", keyword, "begin",
								(page * pageSize), "len", pageSize });
	}

	final Handler handler = new Handler();
	final Runnable refreshTask = new ScrollRefreshTask(this);
	JSONObject listResult = null;
	
	void refreshList(){
		try {
			JSONObject result = listResult;
			if(result != null && result.getBoolean("ret")){
				adapter = new CircleListAdapter(this, items);  
				listView.setAdapter(adapter);  
				listView.setOnItemClickListener(this); 
				listView.setOnScrollListener(this);
				// Example: on the first load countBeforeLoad is 0, so row 1 is selected, which is
				// items[0]. After a first page of 10, row 10 is selected, which is items[9], the
				// last old item.
				int beforeLoad = countBeforeLoad <= 0 ? 1 : countBeforeLoad;
				if(items != null && items.size() > 0)
					listView.setSelection(beforeLoad);
				sendStatusBroadcast();
			}else{
				// Only a failed first load shows the error panel. Later failures stay silent, but
				// a "not_have" flag sets page to -2 and stops further paging.
				if(countBeforeLoad <= 0){
					String retInfo = result != null ? "原因：" + result.getString("msg") : "";
					resultText.setText("无法获取通讯录列表！" + retInfo);
					resultView.setVisibility(View.VISIBLE);
				}else{
					if(result != null && result.optBoolean("not_have"))
						page = -2;
				}
			}			
		} catch (Exception e) {
			Logger.log(TAG, "" + (e != null ? e.getLocalizedMessage() : "null"));
		}
	}
	
	void showSearchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("搜索通讯录");
		
		searchInput = new EditText(this);
		searchInput.setLines(1);
		// The dialog opens with the last search text, or an empty field.
		searchText = searchText == null ? "" : searchText;
		searchInput.setText(searchText);
		builder.setView(searchInput);
		
		builder.setPositiveButton("搜索", new SearchConfirmListener(this));
		
		builder.setNegativeButton("取消", null);

        searchDialog = builder.create();
        searchDialog.show();
	}

	EditText searchInput = null;
	String searchText = "";
	AlertDialog searchDialog = null;
	
	/**
	 * Matching is a case-sensitive substring test on the name, and every item's matched flag is
	 * rewritten. Example: names "Alpha", "Beta", "Alps" with key "Al" give true, false, true, and
	 * row 1 is selected. An empty key or an empty list returns without touching any flags.
	 */
	void filterItems(String key){
		if(key == null || key.equals("") || items == null || items.size() <= 0)
			return;
		int position = -1;
		for(int index = 0 ; index < items.size() ; index++){
			CircleInfo item = items.get(index);
			if(item.name != null && item.name.indexOf(key) >= 0){
				item.matched = true;
				if(position < 0)
					position = index;
			}else
				item.matched = false;
		}
		adapter.notifyDataSetChanged();
		if(position >= 0)
			listView.setSelection(position + 1);
		else
			Toast.makeText(this, "搜索结果为空！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible. Because at least pageSize items must be loaded, a
		// first page shorter than 10 never triggers another load.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount != 0 && items != null && items.size() >= pageSize) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts the extra top row, so 1 maps to items[0].
		CircleInfo clickItem = items.get(position - 1);
		
		if(checkLogin())
		{
			new AlertDialog.Builder(this)
		     .setTitle("发送加入“" + clickItem.name + "”的验证请求")
		     .setMessage("验证请求通过后，你将能查看该通讯录所有成员的手机、QQ、邮箱等信息，并且可以灌水、查看活动公告！")
		     .setPositiveButton("确定", new JoinConfirmListener(this, clickItem))
		     .setNegativeButton("取消", null)
		     .create()
		     .show();			
		}

	}	
	
	boolean joinPending = false;
	JSONObject joinResult = null;
	/**
	 * A failed response without "not_have_card" throws inside getBoolean and is only logged, so no
	 * dialog appears.
	 */
	void handleJoinResult(){
		try {
			JSONObject result = joinResult;
			if(result != null && result.getBoolean("ret")){
				new AlertDialog.Builder(this)
			     .setTitle("验证请求发送成功")
			     .setMessage("请等待通讯录管理员审核！")
			     .setPositiveButton("确定", null)
			     .create()
			     .show(); 
			}else if(result != null && result.getBoolean("not_have_card")){
				new AlertDialog.Builder(this)
			     .setTitle(getResources().getString(R.string.need_set_card_title))
			     .setMessage(getResources().getString(R.string.need_set_user_card_tips))
			     .setPositiveButton("设置", new CardSetListener(this))
			     .setNegativeButton("取消", null)
			     .create()
			     .show(); 
			}else{
				Logger.log(TAG, "json:" + result);
				String retInfo = result != null ? "原因：" + result.getString("msg") : "";
				new AlertDialog.Builder(this)
			     .setTitle("发送申请请求失败")
			     .setMessage("" + retInfo)
			     .setPositiveButton("确定", null)
			     .create()
			     .show();
			}
		} catch (Exception e) {
			Logger.log(TAG, "" + e.getLocalizedMessage());
		}
	}
	
	void requestJoin(CircleInfo circle){
		// joinPending is set here and never cleared in this class, so this activity instance sends
		// at most one join request.
		if(joinPending)
			return;
		joinPending = true;
		new HttpAsyncClient(kvStore)
		.postByResource(R.string.join_circle_url, new JoinResponseListener(this), new Object[]{"uid", udid, "cid", circle.cid});
	}
	
	final Runnable joinTask = new JoinResultTask(this);	

}
