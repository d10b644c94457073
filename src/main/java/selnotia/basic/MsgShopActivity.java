/*
 * Shows the shops the signed-in user has exchanged messages with, fetched by one POST per load.
 * Each load first calls checkLogin, which compares the stored login_phone with ibg_udid and shows
 * or hides the login prompt. Only a match lets loadShopMsgs post phone_uid. The asynchronous
 * callback stores the reply in retJson, clears the requesting flag and calls handleResponse.
 * handleResponse rebuilds shopMsgs and a new adapter, and starts image loads whose callbacks later
 * swap icons and refresh the list through handler. The order broadcast, both refresh controls and
 * a login change seen in onResume all lead to the same reload.
 */
package selnotia.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.adapter.ShopMessageAdapter;
import selnotia.adapter.ShopMsg;
import selnotia.global.SelnotiaApplication;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.store.PrefStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgShopActivity extends SelnotiaBaseActivity implements AdapterView.OnItemClickListener {
	public String logTag="MsgShopActivity-TAG"; 
	Intent intent=null;
	String phoneUid = null;
	/**
	 * Row last opened in ImActivity, kept so onActivityResult can find the same entry in shopMsgs.
	 */
	int selectedPosition = 0; 
	ListView listView = null;
	private List<ShopMsg> shopMsgs = null;
	ShopMessageAdapter adapter = null;
	View loadingView = null;
	TextView loadText = null; 
	
	View loadResultView = null;
	TextView retInfo = null;
	
	View refreshView = null;
	
	SelnotiaApplication app = null;

	
	PrefStore prefStore = null; 
	
	/**
	 * True from the start of a POST until its callback runs; while set, loadShopMsgs returns
	 * early, so repeated taps send only one request.
	 */
	boolean requesting = false; 
	boolean userStart = false;
	/**
	 * Login state seen at the last check; onResume compares it with a fresh checkLogin result to
	 * notice a login or logout made on another screen.
	 */
	boolean loggedIn = false;
	
	/**
	 * Last reply, written by the request callback just before handleResponse reads it; null is
	 * handled there as a failed load.
	 */
	JSONObject retJson = null; 

	final Handler handler=new Handler();	
	
	final Runnable runnable =  new Runnable(){
		@Override
		public void run() {
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	private long lastBackPressTime2 = 0; 
	/**
	 * Reloads the list whenever the order-notice broadcast arrives; registered at the end of
	 * onCreate and unregistered in onDestroy, so it only fires while this activity exists.
	 */
	BroadcastReceiver orderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.shop-client-order-notice")){
				loadShopMsgs();
			}
		}
	};
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.msg_shop_list);
		
		intent = this.getIntent();
		app = (SelnotiaApplication)this.getApplication();
		if(udid!=null){
			app.setValue("phone_uid", udid);
		}
		Logger.log(logTag, "ibg_udid:" +udid);
		intent = this.getIntent(); 
		String phoneUid = intent.getStringExtra("phone_uid");
		userStart = intent.getBooleanExtra("user_start", false);; 
		// An explicit phone_uid extra wins; with no extra, for example when the screen is opened
		// without one, udid is used.
		this.phoneUid = (phoneUid == null ? udid : phoneUid);
		
		Logger.log(logTag, "phone_uid:" + this.phoneUid);
		
		prefStore = new PrefStore(this); 
		// initViews must run before loadShopMsgs, because loading touches loadingView and
		// loadResultView, which are only looked up there.
		initViews();
		setupTitleBar(); 
		loadShopMsgs();
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("android.intent.action.shop-client-order-notice");
		this.registerReceiver(orderReceiver, ifilter);
	}
	
	@Override
	public void onDestroy(){
		this.unregisterReceiver(orderReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		boolean didLogin = checkLogin();
		// A logout empties the shown list but keeps the adapter. Otherwise a change in either
		// direction, for example loggedIn false and didLogin true after returning from
		// UserLoginActivity, triggers a reload.
		if(shopMsgs!=null&&adapter!=null && didLogin == false){
			shopMsgs.clear();
			adapter.notifyDataSetChanged();
			loggedIn = didLogin;
		}else if(loggedIn != didLogin){
			//RELOAD
			loadShopMsgs();
		}
	}
	
	void initViews(){
		listView = (ListView)this.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		loadingView = this.findViewById(R.id.loading);
		loadText =  (TextView)this.findViewById(R.id.loadText); 
		
		loadResultView = this.findViewById(R.id.load_result);
		retInfo =  (TextView)this.findViewById(R.id.ret_info); 
		refreshView = findViewById(R.id.refresh);
		// The refresh view inside the failure panel retries the same load.
		refreshView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				loadShopMsgs();			
			}
		});
	}
	
	void setupTitleBar(){
		View titleArea = this.findViewById(R.id.title_area);
		if(titleArea!=null){
			titleArea.setVisibility(View.VISIBLE);
		}
		View retButton = this.findViewById(R.id.ret_btn);
		TextView innerTitle = (TextView)this.findViewById(R.id.inner_title); 
		if(innerTitle != null){
			innerTitle.setText("对话商家 | 与商家进行在线沟通"); 
		}
		if(retButton!=null){
			retButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					MsgShopActivity.this.finish();
				}
			});
			// The return button is shown only when the screen was opened with user_start;
			// otherwise it is hidden and back needs a double press.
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
				 loadShopMsgs();
				}
			});
		}
	}
	
	/**
	 * Prefers a valid stored ibg_udid over the current phoneUid; an absent or invalid stored value
	 * leaves phoneUid unchanged.
	 */
	void loadUdid(){
		String udid = this.phoneUid;
		
		String storedUdid = kvStore.getValue("ibg_udid"); 
		if(storedUdid!=null&&StringUtil.isValid(storedUdid)){
			udid = storedUdid; 
		}
		
		this.phoneUid = udid;
	}
	
	void handleResponse(){
		JSONObject ret = retJson;
		try{
			Logger.log(logTag, "retJson:"+retJson);
			// Only a reply whose ret is true replaces the list; each success builds a new list and
			// adapter instead of appending.
			if(ret!=null&&ret.getBoolean("ret")){
				JSONArray list = ret.getJSONArray("list");
				shopMsgs = new ArrayList<ShopMsg>(); 
				if(list!=null&&list.length()>0){
					for(int i=0;i<list.length();i++){
						JSONObject jsonObject = list.getJSONObject(i);
						ShopMsg shopMsg = new ShopMsg();
						shopMsg.setShopId(jsonObject.getString("shop_id"));
						String imgId = jsonObject.getString("img_id");
						shopMsg.setImgId(imgId);
						shopMsg.setShopName(jsonObject.getString("shop_name"));
						shopMsg.setMsg(jsonObject.getString("msg"));
						// save_time comes as a string of seconds and is scaled to milliseconds, so
						// "1500" becomes 1500000 before formatting.
						shopMsg.setSaveTime(TimeUtil.formatTime(Long.parseLong(jsonObject.getString("save_time"))*1000));
						
						Drawable drawable = null; 
						// An img_id of "0" or null gets the built-in shop_g icon. Any other id
						// shows the bitmap returned now, and ShopMsgImageCallback swaps in the
						// loaded image later.
						if(imgId!=null&&!imgId.equals("0")){
							Bitmap bm = this.loadRoundImageWithCallback(imgId, new ShopMsgImageCallback(shopMsg));
							drawable = new ImageDrawable(bm);
						}else{
							drawable = this.getResources().getDrawable(R.drawable.shop_g);
						}
						shopMsg.setIcon(drawable);
						shopMsgs.add(shopMsg);
					}
				}
				adapter = new ShopMessageAdapter(this, shopMsgs);
				listView.setAdapter(adapter);
			}else{
				// Without a reply the failure text is only loading_failed; with one, the server's
				// msg is appended after a reason label.
				String errMsg = ""; 
				if(retJson!=null){
					errMsg = "原因："+retJson.getString("msg");
				}
				retInfo.setText(this.getResources().getString(R.string.loading_failed)+errMsg);
				
				loadResultView.setVisibility(View.VISIBLE);
			}
			loadingView.setVisibility(View.GONE);
		}catch(Exception e){
			Logger.log(logTag, ""+(e==null?"null":e.getLocalizedMessage()));
		}
	}
	
	/**
	 * Reloads udid from ibg_udid as a side effect. Login holds only when login_phone exists and
	 * equals that value; otherwise the prompt is shown and its button opens UserLoginActivity with
	 * phoneUid.
	 */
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
						Intent intent = new Intent(MsgShopActivity.this, UserLoginActivity.class);
						intent.putExtra("phone_uid", phoneUid);
						startActivity(intent);
					}
				});
			}
		}
		
		return isLogin;
	}
	
	void loadShopMsgs(){
		boolean didLogin = checkLogin();
		loggedIn = didLogin;
		// Login is checked before the requesting flag is set, so a logged-out call never leaves
		// the flag stuck at true.
		if(!didLogin) return; 
		if(requesting) return; 
		requesting = true; 
		
		loadingView.setVisibility(View.VISIBLE);
		loadResultView.setVisibility(View.GONE);
		
		String url = urlBuilder.buildUrl(R.string.user_shop_msg_url);
		// The posted udid is the value checkLogin has just read from ibg_udid.
		loadUdid();
		new HttpAsyncClient(prefStore).post(url, new HttpAsyncTask(){
			public void extraRun(Object jsonObj) {
				retJson = (JSONObject)jsonObj;
				// Cleared before handleResponse, so an exception while parsing cannot block later
				// loads.
				requesting = false; 
				handleResponse(); 
			}
		}, new Object[]{"phone_uid", udid});
	}
	
	@Override
	public boolean handleDoubleBackExit(){
		boolean ret = false; 
		// A press after the back_press_time window only shows the tip and records the time; a
		// second press inside the window finishes the activity and returns true.
		if(System.currentTimeMillis()-lastBackPressTime2 > this.getResources().getInteger(R.integer.back_press_time)){
			Toast.makeText(this, this.getResources().getString(R.string.back_press_tips), Toast.LENGTH_SHORT).show();
			lastBackPressTime2 = System.currentTimeMillis(); 
		}else{
			this.finish(); 
			ret = true; 
		}
		return ret; 
	}
	
	@Override
	public void onBackPressed(){
		// With user_start, back works at once; otherwise super runs only after the double press
		// has been confirmed.
		if(userStart||handleDoubleBackExit()){
			super.onBackPressed();
		}
	}
	
	/**
	 * Opens the conversation for the tapped shop with request code 0, passing its id, name and
	 * image id.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent intent = new Intent(this, ImActivity.class);
		intent.putExtra("phone_uid", this.phoneUid);
		selectedPosition = position;
		ShopMsg shopMsg = shopMsgs.get(position);
		intent.putExtra("shop_id", shopMsg.getShopId());
		intent.putExtra("shop_name", shopMsg.getShopName());
		intent.putExtra("img_id", shopMsg.getImgId());
		this.startActivityForResult(intent, 0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(logTag, "onActivityResult - intent:"+data);
		// Results without data are ignored; a true reply extra for request 0 only refreshes the
		// list.
		if(data!=null){
			//CALL BACK WHEN REPLYED
			Logger.log("dbg", "onActivityResult: req:"+requestCode+" ret:"+resultCode+" intent:"+data);
			if(requestCode==0){
				boolean reply = data.getBooleanExtra("reply", false);
				boolean refuse = data.getBooleanExtra("refuse", false);
				if(reply){
					ShopMsg shopMsg = shopMsgs.get(selectedPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Ties one image load to one ShopMsg; a null bitmap leaves the current icon in place.
	 */
	public class ShopMsgImageCallback implements ImageCallback{
		
		ShopMsg shopMsg = null; 
		
		public ShopMsgImageCallback(ShopMsg shopMsg){
			this.shopMsg = shopMsg;
		}
		
		@Override
		public void onImageLoaded(Bitmap bm) {
			if(bm!=null&&shopMsg!=null){
				shopMsg.setIcon(new ImageDrawable(bm));
				
				// The handler was created with the activity, so the adapter refresh runs on that
				// thread.
				handler.post(new Runnable(){
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
			
		}
	}
}
