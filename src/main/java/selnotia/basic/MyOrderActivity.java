/*
 * Shows the user's order history in pages of pageLength rows, loading the next page when the list
 * is scrolled to its end. loadOrders checks login, sets the requesting guard and posts phone_uid,
 * min_id and plen. The callback clears the guard, then parseOrders appends rows and lowers minId
 * to the smallest order_id, and handleResponse binds a new adapter and scrolls back to the last
 * row seen before. minId is the paging cursor: -1 before any rows, the smallest loaded id
 * afterwards, and -2 to stop all loads until reset. onResume runs reset and a fresh load when the
 * login state changes.
 */
package selnotia.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends SelnotiaBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	public String logTag="ShopOrderActivity-TAG"; 
	Intent intent=null;
	int selectedPosition = 0; 
	ListView listView = null;
	private List<OrderItem> orders = null;
	private OrderAdapter adapter = null;
	LinearLayout loadingView = null;
	TextView loadText = null; 
	
	View loadResultView = null;
	TextView retInfo = null;
	
	View refreshView = null;
	View loadingMoreView = null; 
	
	JSONObject retJson = null; 
	
	/**
	 * Guard held from the start of a POST until its callback; it keeps onScroll, which fires
	 * repeatedly, from sending overlapping requests.
	 */
	boolean requesting = false;
	boolean userStart = false;
	/**
	 * Login state at the last check, compared in onResume to detect a change.
	 */
	boolean loggedIn = false;
	
	// -1: nothing loaded yet, -2: all orders loaded
	int minId = -1;
	/**
	 * Page size sent as plen; a page shorter than this marks the end of the history.
	 */
	int pageLength = 20; 
	/**
	 * Number of rows held when the current request started; it chooses the full-screen loader or
	 * the footer, and which row to reselect.
	 */
	int loadedCount = 0; 
	
	private long lastBackPressTime3 = 0; 

	final Handler handler = new Handler();	
	
	final Runnable runnable =  new Runnable(){
		@Override
		public void run() {
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Reloads on the order-notice broadcast; registered in onCreate and unregistered in onDestroy.
	 */
	OrderNoticeReceiver receiver = new OrderNoticeReceiver();
	class OrderNoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.shop-client-order-notice")){
				loadOrders();
			}
		}
	};
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_order_list);
		
		intent = this.getIntent();
		userStart = intent.getBooleanExtra("user_start", false);; 
		initViews();
		setupTitleBar(); 
		loadOrders();
		
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("android.intent.action.shop-client-order-notice");
		this.registerReceiver(receiver, ifilter);
	}
	
	@Override
	public void onDestroy(){
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Drops the rows and the cursor so the next loadOrders starts from the first page; without it
	 * a minId of -2 would block every load after a login change.
	 */
	void reset(){
		adapter = null;
		orders = null;
		minId = -1;
		loadedCount = 0;
	}
	
	@Override
	public void onResume(){
		Logger.log(logTag, "into onResume");
		super.onResume();
		boolean isLogin = checkLogin();
		// A logout clears the shown rows but keeps the cursor; a login change the other way resets
		// paging and reloads from scratch.
		if(orders!=null&&adapter!=null && isLogin == false){
			orders.clear();
			adapter.notifyDataSetChanged();
			loggedIn = isLogin;
		}else if(loggedIn != isLogin){
			reset();
			loadOrders();
		}
		
	}
	
	void initViews(){
		listView = (ListView)this.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		loadingView = (LinearLayout)this.findViewById(R.id.loading);
		
		loadResultView = this.findViewById(R.id.load_result);
		retInfo =  (TextView)this.findViewById(R.id.ret_info); 
		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				loadOrders();			
			}
		});
		loadingMoreView = findViewById(R.id.loading_more);
	}
	
	void setupTitleBar(){
		View titleArea = this.findViewById(R.id.title_area);
		if(titleArea!=null){
			titleArea.setVisibility(View.VISIBLE);
		}
		View retButton = this.findViewById(R.id.ret_btn);
		TextView innerTitle = (TextView)this.findViewById(R.id.inner_title); 
		if(innerTitle != null){
			innerTitle.setText("我的订单 | 我所有的历史订单"); 
		}
		if(retButton!=null){
			retButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					MyOrderActivity.this.finish();
				}
			});
			if(userStart){
				retButton.setVisibility(View.VISIBLE);
			}else{
				retButton.setVisibility(View.GONE);
			}
		}
		
		View refreshBtn = this.findViewById(R.id.refresh_list);
		if(refreshBtn != null){
			refreshBtn.setVisibility(View.VISIBLE);
			refreshBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadOrders();
				}
			});
		}
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True once the last row is visible and the list is not empty, for example 5 + 15 == 20;
		// the guards in loadOrders turn the many calls into at most one request per page.
		if(firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount!=0){
			//请求更多信息
			loadOrders();
		}
	}
	
	@Override
	public boolean handleDoubleBackExit(){
		boolean ret = false; 
		if(System.currentTimeMillis()-lastBackPressTime3 > this.getResources().getInteger(R.integer.back_press_time)){
			Toast.makeText(this, this.getResources().getString(R.string.back_press_tips), Toast.LENGTH_SHORT).show();
			lastBackPressTime3 = System.currentTimeMillis(); 
		}else{
			this.finish(); 
			ret = true; 
		}
		return ret; 
	}
	
	@Override
	public void onBackPressed(){
		if(userStart||handleDoubleBackExit()){
			super.onBackPressed();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	void handleResponse(){
		try{
			if(retJson!=null&&retJson.getBoolean("ret")){
				// A new adapter jumps the list back to the top, so the selection moves to the last
				// previously loaded row; with loadedCount 20 that is row 19.
				adapter = new OrderAdapter(this,orders);
				listView.setAdapter(adapter);
				int selectIndex = (loadedCount > 0 ? loadedCount-1 : 0);  
				if(orders!=null&&orders.size()>0){
					listView.setSelection(selectIndex);
				}
			}else{
				// A failure on the first page shows the error panel. On later pages a reply with
				// ret false sets minId to -2 and stops paging, while no reply leaves minId as it
				// is, so a later scroll retries.
				if(loadedCount<=0){
					String errMsg = ""; 
					if(retJson!=null){
						errMsg = "原因："+retJson.getString("msg");
					}
					retInfo.setText(this.getResources().getString(R.string.loading_failed)+errMsg);
					
					loadResultView.setVisibility(View.VISIBLE);
				}else if(retJson!=null){
					if(!retJson.getBoolean("ret")){
						minId = -2;
					}
				}
			}
		}catch(Exception e){
			Logger.log(logTag, ""+e.getLocalizedMessage());
		}
	}
	
	boolean checkLogin(){		
		boolean isLogin = false; 
		
		udid = kvStore.getValue("ibg_udid");
		String loginPhone = kvStore.getValue("login_phone"); 
		
		View loginStatusV = this.findViewById(R.id.login_status); 
		
		if((loginPhone!=null&&loginPhone.equals(udid))){
			if(loginStatusV!=null){
				loginStatusV.setVisibility(View.GONE);
			}
			isLogin = true; 
		}else{
			if(loginStatusV!=null){
				loginStatusV.setVisibility(View.VISIBLE);
			}
			
			View loginBtn = this.findViewById(R.id.login_btn);
			if(loginBtn!=null){
				loginBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MyOrderActivity.this, UserLoginActivity.class);
						startActivity(intent);
					}
				});
			}
		}
		
		return isLogin;
	}
	
	void loadOrders(){
		// Checked first, so once the end is reached neither the login check nor a request runs.
		if(minId == -2) return; 
		boolean didLogin = checkLogin();
		loggedIn = didLogin;
		if(!didLogin) return; 
		if(requesting) return; 
		requesting = true;
		// Taken before the request, because parseOrders grows orders before handleResponse reads
		// this count.
		loadedCount = (orders==null ? 0 : orders.size());
		
		if(loadedCount == 0){
			loadingView.setVisibility(View.VISIBLE);
			loadResultView.setVisibility(View.GONE);
		}else{
			loadingMoreView.setVisibility(View.VISIBLE);
		}
		
		String url = urlBuilder.buildUrl(R.string.phone_user_order_url);
		Logger.log(logTag, "url:"+url);
		new HttpAsyncClient(kvStore).post(url, new HttpAsyncTask(){
			public void extraRun(Object jsonObj) {
				// The footer spinner was shown only for follow-up pages, so only those hide it.
				if(loadedCount>0){
					loadingMoreView.setVisibility(View.GONE);
				}
				retJson = (JSONObject)jsonObj;
				// requesting is cleared whatever the answer, and a failed answer reaches
				// handleResponse, which shows its error text.
				requesting = false; 
				// parseOrders must update orders and minId before handleResponse binds them.
				parseOrders(retJson);
				handleResponse(); 
				
				loadingView.setVisibility(View.GONE);
			}
		}, new Object[]{"phone_uid", udid, "min_id", Integer.valueOf(minId), "plen", Integer.valueOf(pageLength)});
	}
	
	/**
	 * Appends one page to orders, moves minId to the smallest order_id seen, and marks the end
	 * when the page comes back short. Returns true only when ret is true. A row that fails to
	 * parse is left out, and the rows after it are still added.
	 */
	boolean parseOrders(JSONObject json){
		boolean success = false; 
		try{
			if(json!=null&&json.getBoolean("ret")){
				JSONArray list = json.getJSONArray("list");
				if(orders==null){
					orders = new ArrayList<OrderItem>();
				}
			
				for(int i=0;i<list.length();i++){
					try{
						JSONObject jsonObject = list.getJSONObject(i);
						OrderItem item = new OrderItem();
						item.setShopId(jsonObject.getString("shop_id"));
						item.setAddress(jsonObject.getString("address"));
						item.setShopName(jsonObject.getString("shop_name"));
						item.setUser(jsonObject.getString("user"));
						item.setPhone(jsonObject.getString("phone"));
						// Read with get and turned into a string, so money works whether the JSON
						// holds a number or a string.
						item.setMoney(""+jsonObject.get("money"));
						item.setReplyBack(jsonObject.getBoolean("reply_back"));
						item.setRefuseBack(jsonObject.getBoolean("refuse_back"));
					
						// getLong accepts a number or a numeric string.
						item.setSaveTime(jsonObject.getLong("save_time"));
						int orderId = jsonObject.getInt("order_id");
						item.setOrderId(""+orderId);
						orders.add(item);
						// The cursor follows the smallest id seen; with ids 120 down to 101 in a
						// page, minId ends at 101.
						if(minId==-1||minId>orderId){
							minId = orderId;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// The raw row count is used, including rows skipped above, so a full page of 20
				// keeps paging and a page of 7 ends it.
				if(list.length()<pageLength){
					//TO END
					minId = -2;
				}
			
				success = true; 
			}
		}catch(Exception e){
			// An error outside the row loop, such as a missing list, returns false; rows added
			// before it stay in orders.
			requesting = false; 
			e.printStackTrace();
		}
		return success; 
	}
	
	/**
	 * Opens the order detail with request code 0; selectedPosition remains valid because paging
	 * only appends rows.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent intent = new Intent(this, MyOrderInfoActivity.class);
		selectedPosition = position;
		intent.putExtra("order_id", orders.get(position).getOrderId());
		this.startActivityForResult(intent, 0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(logTag, "onActivityResult - intent:"+data);
		if(data!=null){
			//CALL BACK WHEN REPLYED
			Logger.log("dbg", "onActivityResult: req:"+requestCode+" ret:"+resultCode+" intent:"+data);
			if(requestCode==0){
				boolean reply = data.getBooleanExtra("reply", false);
				boolean refuse = data.getBooleanExtra("refuse", false);
				// Only a true reply extra copies the reply and refuse flags onto the selected
				// order and redraws the list.
				if(reply){
					OrderItem item = orders.get(selectedPosition);
					item.setReplyBack(reply);
					item.setRefuseBack(refuse);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
