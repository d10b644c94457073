/*
 * Shows the signed-in user's profile page (name, UID, account phone, avatar and any bound shop)
 * and its entry points to other screens. Data arrives in two passes: loadCachedInfo reads
 * PrefStore values and the cached user JSON, and loadUserInfo fetches fresh JSON from the server;
 * both end in applyUserInfo, which fills the fields and redraws the user and shop views. Server
 * callbacks store their reply in a field and post a Runnable to the handler, which clears the busy
 * flag and then handles the reply. initAll must bind views before loading the cache, because
 * loading is skipped until widgetsInited is set and it writes straight into those views. Avatar
 * upload, shop unbind, card loading and logout each change PrefStore keys and then refresh the
 * page.
 */
package selnotia.basic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.circle.CircleListActivity;
import selnotia.circle.MyCardActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.store.PrefStore;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.AppState;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.net.JsonLoadCallback;
import selnotia.sns.UserCsHistoryActivity;
import selnotia.widget.CSShareLayout;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.MessageDialog;
import selnotia.widget.ShopInfoLayout;
import selnotia.widget.TitleLayout;

import org.json.JSONObject;

/**
 * Implements PortalInfoProvider so the title bar's share button, which gets this activity as its
 * listener, can ask for the page's portal item.
 */
public class UserHomeActivity extends SelnotiaBaseActivity implements CSShareLayout.PortalInfoProvider{
	protected Intent pendingIntent = null;
	
	double posX = 0.0;
	double posY = 0.0;
	
	
	SelnotiaApplication app = null;
	
	boolean pendingRefresh = false;
	
	
	/**
	 * Set only in bindViews; until then loadCachedInfo does nothing, because applying cached data
	 * would touch views that are not yet found.
	 */
	boolean widgetsInited = false;
	protected TextView nameText;
	protected TextView uidText;
	protected TextView phoneText;
	/**
	 * Avatar image id from the user JSON; null or "0" makes refreshAvatar show defaultAvatar
	 * instead of loading an image.
	 */
	String imgId = null;
	
	Drawable defaultAvatar = null;
	
	protected String userName;
	protected String phone;
	int sysmsgCount = 0;
	
	AvatarLoader imageLoader = null;
	
	/**
	 * Read from the "user_start" extra, defaulting to true; when false the title gets a return
	 * button and the login check runs during init.
	 */
	boolean userStart = false;  //用户启动？
	TitleLayout titleLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_home_page2);
		
		// Only logs the "ret" marker written by onSaveInstanceState; no other state is restored.
		if(savedInstanceState != null ){
			Bundle tmpBundle = savedInstanceState.getBundle(bundleKey);
			if(tmpBundle == null ){tmpBundle = new Bundle();}
			
			Logger.log(TAG, "savedInstanceState is not null,ret:" + tmpBundle.getBoolean("ret"));
		}else{
			Logger.log(TAG, "savedInstanceState is null");
		}
		
		initAll(pendingIntent);
		
	}
	@Override
	protected void onNewIntent(Intent intent){
		// Runs the full setup again, so views, listeners and the loader are rebuilt and the login
		// dialog may reappear.
		initAll(intent);
	}
	
	
	/**
	 * Order matters: db must exist before any load, and bindViews, initLoadingViews and
	 * initShopViews must run before loadCachedInfo and loadUserInfo, whose results update those
	 * views.
	 */
	void initAll(Intent intent){
		db = new PrefStore(this);
		
		imageLoader = new AvatarLoader(this);
		defaultAvatar = this.getResources().getDrawable(R.drawable.nm);
		
		userStart = getIntent().getBooleanExtra("user_start", true);
		
		bindViews();
		
		initTitle();
		
		initLoadingViews();
		
		initShopViews();
		
		loadCachedInfo();
		
		initActions();
		
		if(!userStart){
			checkLogin();
		}
		
		// The server fetch runs only when the stored login phone equals the stored udid; otherwise
		// the page shows cached data at most.
		if(isSelfLogin()){
			loadUserInfo();
		}
		AppState.userHomeActivity = this;
	}
	
	@Override
	public PortalInfo getPortalInfo(){
		// Returns null if initTitle has not run yet; otherwise builds the item from the current
		// title text.
		return titleLayout == null ? null : InnerPage.buildItem(titleLayout.getTitle());
	}

	
	
	
	
	void initTitle(){
		
		
		titleLayout = (TitleLayout )findViewById(R.id.title_area);
		titleLayout.setTitle("个人中心");
		// The cache is reloaded first so stored data appears at once, then the server fetch
		// replaces it when the reply arrives.
		titleLayout.setRefreshListener(new View.OnClickListener(){
			public void onClick(View v){
				loadCachedInfo();
				loadUserInfo();
			}
		});
		titleLayout.setShareListener(this);
		
		
		titleLayout.showButtons(userStart, true, true);
		
		if(!userStart){
			titleLayout.updateRetButton();
		}
	}
	
	void initLoadingViews(){
		loadingLayoutView  = (LinearLayout )findViewById(R.id.loading);
		loadTextView  = (TextView)findViewById(R.id.loadText);
		loadResultView  = findViewById(R.id.load_result);
		retInfoView  = (TextView)findViewById(R.id.ret_info);
		refreshView  = findViewById(R.id.refresh);
		
		// Retry button on the failure panel that onUserInfoLoaded shows.
		refreshView.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				loadUserInfo();
			}
		});
	}
	
	void bindViews(){
		
		nameText = (TextView) findViewById(R.id.name);
		uidText = (TextView) findViewById(R.id.uid);
		phoneText = (TextView) findViewById(R.id.phone);
		
		recvAddrView= findViewById(R.id.my_recvaddr);
		myShopView= findViewById(R.id.my_shop);
		myOrderView= findViewById(R.id.my_order);
		msgShopView= findViewById(R.id.msg_shop);
		
		
		widgetsInited = true;
		avatarView= findViewById(R.id.touxiang);
		avatarView.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				onAvatarClick();
			}
		});
		
		
		View csBankView= findViewById(R.id.my_cs_history);
		View feedsAreaView= findViewById(R.id.my_feeds_area);
		
		View userPageArea = findViewById(R.id.user_page_area);
		View feedNews = findViewById(R.id.feed_news);
		View friendsView= findViewById(R.id.my_friends);
		View circlesView= findViewById(R.id.my_circles);
		
		// These three areas are null-checked, so the layout may leave them out; the views found
		// later are used without a check.
		if(userPageArea != null){
			userPageArea.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					// Passes udid, userName and imgId as they are at click time, so the target
					// page gets whatever applyUserInfo last set.
					Intent intent = new Intent(UserHomeActivity.this, LbbsUserHomeActivity.class).putExtra("uid", udid).putExtra("name", userName).putExtra("tx_id", imgId);
					UserHomeActivity.this.startActivity(intent);
				}
				
			});
		}
		if(csBankView != null){
			csBankView.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent intent = new Intent(UserHomeActivity.this, UserCsHistoryActivity.class);
					UserHomeActivity.this.startActivity(intent);
				}
			});
		}
		feedNews.setVisibility(View.GONE);
		if(feedsAreaView != null){
			feedsAreaView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					Intent intent = new Intent(UserHomeActivity.this, LbbsUserHomeActivity.class).putExtra("uid", udid).putExtra("name", userName).putExtra("tx_id", imgId);
					UserHomeActivity.this.startActivity(intent);
				}
			});
		}
		
		friendsView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AppState.jumpTo(UserHomeActivity.this, AppState.jumpFriendsPageAction, "");
			}
		});
		
		circlesView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserHomeActivity.this, CircleListActivity.class);
				UserHomeActivity.this.startActivity(intent);
			}
		});
		
		// With a card already loaded it opens the viewer for this udid; otherwise it opens
		// MyCardActivity with request code 4, whose return runs loadMyCard.
		OnClickListener cardLabelListener = new OnClickListener(){
			@Override
			public void onClick(View v){
				if(myCardInfo != null){
					AppState.jumpTo(UserHomeActivity.this, AppState.jumpCardViewerUserIdAction, udid);
				}else{
					Intent intent = new Intent(UserHomeActivity.this, MyCardActivity.class);
					startActivityForResult(intent, 4);
				}
			}
		};
		View userCardLabel = findViewById(R.id.user_card_label);
		userCardLabel.setOnClickListener(cardLabelListener);
		
		
	}
	
	
	
	/**
	 * Filled by loadCachedInfo from the "p-user-*" keys; a missing key becomes "".
	 */
	protected String savedUserName;
	protected String savedUserPhone;
	protected String savedUserAddress;
	/**
	 * Request code 0 makes onActivityResult reload the cache and refetch, so a newly bound shop
	 * shows up; updateShopViews swaps this listener with unbindClickListener.
	 */
	View.OnClickListener bindClickListener = new View.OnClickListener(){
		public void onClick(View v){
			Intent intent = new Intent(UserHomeActivity.this, UserBindShopActivity.class);
			startActivityForResult(intent, 0);
		}
	};
	View.OnClickListener unbindClickListener = new View.OnClickListener(){
		public void onClick(View v){
			unbindShop();
		}
	};
	String bundleKey =  "user_home_bundle";
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		Bundle retBundle = new Bundle();
		retBundle.putBoolean("ret", true);
		outState.putBundle(bundleKey, retBundle);
	}

	
	BroadcastReceiver uploadReceiver = new UploadResultReceiver();
	MessageDialog uploadDialog = null;
	ImageUploadLayout uploadLayout = null;
	
	final Runnable updateTask = new Runnable(){
		public void run(){
			saveMyCard();
		}
	};
	
	
	@Override
	public void onResume(){
		super.onResume();
		
		loadCachedInfo();
		checkLogin();
	}
	
	/**
	 * Refreshes udid from "ibg_udid" before applying the cached JSON, so the UID line shows the
	 * currently stored id.
	 */
	void loadCachedInfo(){
		Logger.log(TAG, "bInitWidget:" + widgetsInited);
		if(widgetsInited){
			savedUserName = db.getValue("p-user-name");
			savedUserPhone = db.getValue("p-user-phone");
			savedUserAddress = db.getValue("p-user-address");
			
			savedUserName = savedUserName == null ? "" : savedUserName;
			savedUserPhone = savedUserPhone == null ? "" : savedUserPhone;
			savedUserAddress = savedUserAddress == null ? "" : savedUserAddress;
			
			
			
		
			udid = db.getValue("ibg_udid");
			

			loadCachedUserJson();
		}
	}
	/**
	 * The JSON is the last successful reply cached by onUserInfoLoaded; logout and a successful
	 * unbind remove it. A parse error is printed and the views stay as they were.
	 */
	void loadCachedUserJson(){
		String userInfoJsonStr = db.getValue("user_home_user_info_json");
		
		if(userInfoJsonStr != null){
			try{
				JSONObject userInfoJson = new JSONObject(userInfoJsonStr);
				applyUserInfo(userInfoJson);
				Logger.log(TAG, "json:" + userInfoJson);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * The bitmap returned now is wrapped and shown at once; BackgroundImageCallback sets the
	 * background again when the loader later delivers a non-null bitmap.
	 */
	void refreshAvatar(){
		Drawable avatarDrawable = null;
		if(imgId != null && !imgId.equals("0")){
			Bitmap bitmap = imageLoader.loadImage(imgId,
					new BackgroundImageCallback(avatarView)
					);
			avatarDrawable = new ImageDrawable(bitmap);
		}else{
			avatarDrawable = defaultAvatar;
		}
		if(avatarDrawable != null){
			avatarView.setBackgroundDrawable(avatarDrawable);
		}
		
	}
	
	void onAvatarClick(){
		showAvatarUpload();
	}
	
	void updateUserViews(){
		// Nulls become "" so the phone line reads "帐号:" instead of "帐号:null".
		userName = userName == null ? "" : userName;
		phone = phone == null ? "" : phone;
		
		nameText.setText(userName);
		uidText.setText("UID:" + udid);
		phoneText.setText("帐号:" + phone);
		
		refreshAvatar();
	}
	
	
	int feedCount = 0;
	
	/**
	 * Acts only on replies with ret true. name, phone and img_id are required: a missing one
	 * throws to the outer catch and no view is updated. shop_id is optional, and the shop detail
	 * keys are read only for a real shop id.
	 */
	void applyUserInfo(JSONObject json){
		try{
			if(json != null && json.getBoolean("ret")){
				userName = json.getString("name");
				phone = json.getString("phone");
				imgId = json.getString("img_id");
				
				// Cleared first so a reply without shop_id leaves no earlier shop in place.
				shopId = null;
				
				try{
					shopId = json.getString("shop_id");
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// These keys are the ones logout removes along with the cached JSON.
				db.put("user-name", userName, "");
				db.put("user-phone", phone, "");
				db.put("user-img-id", imgId, "");
				
				// Example: shop_id "0" or "" reads no shop fields and updateShopViews shows the
				// bind button; shop_id "12" requires all five shop keys, or the outer catch skips
				// the view updates.
				if(StringUtil.isNotEmpty(shopId) && !shopId.equals("0")){
					shopImgId = json.getString("shop_img_id");
					shopName = json.getString("shop_name");
					shopNotice = json.getString("shop_notice");
					shopAddr = json.getString("shop_addr");
					shopPhone = json.getString("shop_phone");
				}
				// Both counts are optional; a missing key throws before assignment, so that count
				// and any after it keep their previous values.
				try{
					sysmsgCount = json.getInt("sysmsg_cnt");
					feedCount = json.getInt("feed_cnt");
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				
				updateUserViews();
				updateShopViews();


			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	String shopId;
	String shopImgId;
	String shopName;
	String shopNotice;
	String shopAddr;
	String shopPhone;
	
	
	View shopInfoArea;
	View myShopTips;
	ShopInfoLayout shopInfoLayout;
	
	/**
	 * Both shop areas stay hidden, and the button keeps the bind action, until updateShopViews
	 * sees a real shop id.
	 */
	void initShopViews(){
		shopInfoArea = findViewById(R.id.shop_info_area);
		myShopTips = findViewById(R.id.myshop_tips);
		shopInfoArea.setVisibility(View.GONE);
		myShopTips.setVisibility(View.GONE);
		
		
		
		shopInfoLayout = (ShopInfoLayout)findViewById(R.id.shop_info_layout);
		
		shopInfoArea.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Opens the shop home only for a non-empty id; after an unbind the id is "0" but
				// the area is hidden by then.
				if(StringUtil.isNotEmpty(shopId)){
					AppState.jumpTo(UserHomeActivity.this, AppState.jumpShopHomeShopIdAction, shopId);
				}
			}
		});
		
		bindShopView= findViewById(R.id.bind_shop);
		bindShopText= (TextView)bindShopView.findViewById(R.id.bind_shop_text);
		bindShopView.setOnClickListener(bindClickListener);
		
	}
	
	View bindShopView;
	TextView bindShopText;
	
	
	/**
	 * Uses the same test as applyUserInfo (non-empty and not "0") to show the shop card and switch
	 * the button between unbind and bind.
	 */
	void updateShopViews(){
		if(StringUtil.isNotEmpty(shopId) && !shopId.equals("0")){
			shopInfoLayout.setShopInfo(shopId, shopImgId, shopName, shopPhone, shopNotice, shopAddr);
			shopInfoArea.setVisibility(View.VISIBLE);
			myShopTips.setVisibility(View.VISIBLE);
			
			bindShopView.setOnClickListener(unbindClickListener);
			bindShopText.setText("解绑我的商铺");
		}else{
			shopInfoArea.setVisibility(View.GONE);
			myShopTips.setVisibility(View.GONE);
			
			bindShopView.setOnClickListener(bindClickListener);
			bindShopText.setText("绑定我的商铺");
		}
		
	}
	
	
	/**
	 * Returns false only for a null store. Otherwise it removes the login phone, cached profile
	 * keys, session id, udid, avatar id and cached user JSON, then sends two broadcasts through
	 * the store's context: a channel-list refresh with op=refresh and a login-status change.
	 */
	public static boolean logout(PrefStore selnotiaDb){
		if(selnotiaDb == null ){
			Logger.log(TAG, "logout failed! selnotiaDb:" + selnotiaDb);
			return false;
		}
		selnotiaDb.remove("login_phone");
		selnotiaDb.remove("user-name");
		selnotiaDb.remove("user-phone");
		selnotiaDb.remove("user-address");
		
		selnotiaDb.remove("p-user-name");
		selnotiaDb.remove("p-user-phone");
		selnotiaDb.remove("p-user-address");
		
		
		selnotiaDb.remove("session_id");
		
		selnotiaDb.remove("ibg_udid");
		
		selnotiaDb.remove("user-img-id");
		selnotiaDb.remove("user_home_user_info_json");
		// 登录、注册时写进 AppPreferences 的帐号也一起忘掉
		com.eltevio.dgc.util.prefs.AppPreferences.getInstance().setUdid(null);
		
		Context appContext = selnotiaDb.getContext();
		String action = appContext.getString(R.string.pindao_list_need_refresh);
		Intent intent = new Intent(action);
		intent.putExtra("op", "refresh");
		appContext.sendBroadcast(intent);

		action = appContext.getString(R.string.user_login_status_action);
		intent = new Intent(action);
		appContext.sendBroadcast(intent);
		
		return true;
	}
	
	/**
	 * On a broadcast whose result_code is RESULT_OK (-1) it opens the upload dialog if none is
	 * showing and hands req_code, result_code and the intent to uploadLayout; a missing
	 * result_code defaults to 0 and is ignored.
	 */
	class UploadResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context ctx,Intent inIntent){
			Logger.log(TAG, "onReceive:" + inIntent);
			
			if(inIntent != null){
				int reqCode = inIntent.getIntExtra("req_code", 0);
				int resultCode = inIntent.getIntExtra("result_code", 0);
				if(resultCode == RESULT_OK){
					showAvatarUpload();
					if(uploadLayout != null){
						uploadLayout.onActivityResult(reqCode, resultCode, inIntent);
					}
				}
				
			}
		}
	};

	View avatarView = null;
	
	protected View opView = null;
	
	protected View recvAddrView;
	protected View myShopView;
	protected View myOrderView;
	protected View msgShopView;
	
	
	/**
	 * The only button is "退出" (id 1); it clears this activity's store through the static logout.
	 */
	void showLogoutConfirm(){
		MessageDialog dialog = MessageDialog.create(this);
		dialog.setTitle("确定退出登录？")
		.setMessage("退出登录后，你的个人信息将在手机中清除。\n重新登录帐号后，可以云同步这些数据")
		.addButton("退出", 1, 
				new View.OnClickListener(){
					public void onClick(View v){
						logout(UserHomeActivity.this.db);
					}
				}
		);
		dialog.show();
	}
	
	/**
	 * The address list uses request code 3, so the cache is reloaded on return; the shop, order
	 * and notice entries open URLs read from string resources.
	 */
	void initActions(){
		opView = findViewById(R.id.op);                                                
		opView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				showLogoutConfirm();
			}
		});                                
		
		recvAddrView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(UserHomeActivity.this, UserAddrListActivity.class);
				startActivityForResult(intent, 3);
			}
		});
		
		myShopView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String url = UserHomeActivity.this.getResources().getString(R.string.myintro_myinfo_url);
				AppState.openUrl(UserHomeActivity.this, url);
			}
		});
		
		myOrderView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String url = UserHomeActivity.this.getResources().getString(R.string.myintro_order_url);
				AppState.openUrl(UserHomeActivity.this, url);
			}
		});                                                
		msgShopView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String url = UserHomeActivity.this.getResources().getString(R.string.myintro_noticeme_url);
				AppState.openUrl(UserHomeActivity.this, url);
			}
		});
	}
	
	protected PrefStore db = null;
	
	/**
	 * A null view or bitmap leaves the current background, so a failed load keeps whatever
	 * refreshAvatar set.
	 */
	public class BackgroundImageCallback implements ImageCallback{
		View backgroundView = null;
		public BackgroundImageCallback(View backgroundView){
			this.backgroundView = backgroundView;
		}
		
		@Override
		public void onImageLoaded(Bitmap bitmap){
			if(backgroundView != null && bitmap!= null){
				backgroundView.setBackgroundDrawable(new ImageDrawable(bitmap));
			}
		}
	}
	
	
	
	/**
	 * Also refreshes udid as a side effect. Example: login_phone "x" and ibg_udid "x" give true;
	 * either key missing gives false.
	 */
	boolean isSelfLogin(){
		String loginPhone = kvStore.getValue("login_phone");
		this.udid = kvStore.getValue("ibg_udid");
		Logger.log(TAG, "udid:" + loginPhone + " ibg_udid:" + udid);
		return loginPhone != null && loginPhone.equals(udid);
	}
	
	void checkLogin(){
		udid = db.getValue("ibg_udid");
		String loginPhone = db.getValue("login_phone");
		// The dialog shows when no login phone is stored, or when both values exist and differ; a
		// login phone with no udid shows nothing.
		if(loginPhone == null || (udid != null && !loginPhone.equals(udid))){
			MessageDialog dialog = MessageDialog.create(this);
			dialog.setTitle("您未登录帐号")
			.setMessage("1、您已经注册帐号，请登录。\n2、未注册帐号，请花1分钟即可完成注册。\n")
			.addButton("注册", 1, 
					new View.OnClickListener(){
						public void onClick(View v){
							Intent intent = new Intent(UserHomeActivity.this, UserRegistActivity.class);
							UserHomeActivity.this.startActivityForResult(intent, 2);
						}
					}
			)
			.addButton("登录", 2, 
					new View.OnClickListener(){
						public void onClick(View v){
							Intent intent = new Intent(UserHomeActivity.this, UserLoginActivity.class);
							UserHomeActivity.this.startActivityForResult(intent, 1);
						}
					}
			)
			.addButton("取消", 4, 
					new View.OnClickListener(){
						public void onClick(View v){
						}
					}
			);
			dialog.show();
		}
	}
	
	
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode){
		super.startActivityForResultWithoutAnim(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Logger.log(TAG,"onActivityResult: req:" + requestCode + " ret:" + resultCode + " intent:" + data);
		// Codes 0–3 (shop chooser, login, register, address) reload the cache whatever the result
		// code. Code 4 reloads the card and stops. Code 5 refetches and
		// stops.
		if(requestCode == 0){
			loadCachedInfo();
			loadUserInfo();
		}
		else if(requestCode == 1){
			loadCachedInfo();
			
		}else if(requestCode == 2){
			loadCachedInfo();
		}else if(requestCode == 3){
			loadCachedInfo();
		}
		else{
			if(requestCode == 4){
				loadMyCard();
				return;
			}
			else if(requestCode == 5){
				loadUserInfo();
				return;
			}
			// Codes above 100 create the upload layout even on a non-OK result; any other result
			// reaches uploadLayout only with RESULT_OK, creating the dialog first if needed.
			// Example: 101 with RESULT_CANCELED opens the dialog but forwards nothing.
			if(requestCode > 100 && uploadLayout == null){
				showAvatarUpload();
			}
			if(resultCode == RESULT_OK){
				if(uploadLayout == null){
					showAvatarUpload();
				}
				if(uploadLayout != null){
					uploadLayout.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
	
	/**
	 * Sends the uploaded image id for this uid. When ret is true and the upload dialog exists, the
	 * dialog closes and the user info is refetched so the new img_id drives refreshAvatar; ret
	 * false shows a toast, and a reply without ret is only printed.
	 */
	void saveAvatarImgId(String avatarImgId){
		HttpRequester requester = new HttpRequester(kvStore);
		HttpRequester.RequestListener listener = new HttpRequester.RequestListener(){
			public void onRequestStart(){
			}

			public boolean onParse(JSONObject retJson){
				return false;
			}

			public boolean onResult(JSONObject retJson){
				Logger.log(TAG, "retInfo:" + retJson);
				try{
					if(retJson.getBoolean("ret")){
						if(uploadDialog != null){
							uploadDialog.dismiss();
							refreshView.setVisibility(View.VISIBLE);
							loadUserInfo();
						}
					}else{
						Toast.makeText(UserHomeActivity.this,
								"更新失败，请稍后再试。"
								, Toast.LENGTH_LONG
								).show();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				return false;
			}
		};
		requester.setListener(listener);
		udid = kvStore.getValue("ibg_udid");
		requester.request(R.string.user_save_tx_imgid_url,
				new Object[]{"uid", udid, "img_id", avatarImgId}
		);
	}
	
	/**
	 * Builds a new layout only when no dialog is showing, so results forwarded while it is open
	 * reach the same uploadLayout; otherwise the previous layout is replaced. The owner passed to
	 * init is this activity when user-started, else its parent.
	 */
	void showAvatarUpload(){
		if((uploadDialog == null || !uploadDialog.isShowing())){
			
			
			LayoutInflater.from(this);
			
			urlBuilder.buildUrl(R.string.user_save_tx_url);
			uploadLayout = new ImageUploadLayout(getRootContext());
			uploadLayout.init(udid, ImageUploadLayout.TYPE_AVATAR,
					this.userStart ? this :
						this.getParent(), null,
					udid + "_usertx");
			
			uploadLayout.setUploadListener(new ImageUploadLayout.ImageUploadCallback(){
				public void onUploadResult(boolean ok, String info, String avatarImgId){
					// Only successful uploads save the new id to the user record.
					if(ok)
					saveAvatarImgId(avatarImgId);
				}
			});
			
			uploadDialog = MessageDialog.create(this);
			uploadDialog.setTitle("上传头像");
			uploadDialog.setBody(uploadLayout);
			uploadDialog.setMessageVisibility(View.GONE);
			uploadDialog.setCustomViewVisibility(View.VISIBLE);
			uploadDialog.show();
		}
		
	}
	/**
	 * Blocks a second loadMyCard while one request is running; the callback clears it.
	 */
	boolean cardLoading = false;
	JSONObject myCardInfo = null;
	void onMyCardLoaded(JSONObject cardJson){
		
	}
	/**
	 * A null card or ret false shows a toast with the server's msg when present; a valid card is
	 * cached under "mycard_info:" plus udid, e.g. "mycard_info:123".
	 */
	void saveMyCard(){
		JSONObject cardJson = myCardInfo;
		try{

			if(cardJson == null || !cardJson.getBoolean("ret")){
				Toast.makeText(this,
						"无法获取我的名片信息！" + (cardJson != null ? "原因：" + cardJson.getString("msg") : "")
						, Toast.LENGTH_SHORT).show();
			}
			else{
				kvStore.put("mycard_info:" + udid, cardJson.toString(), "");
				onMyCardLoaded(cardJson);
			}
		}catch(Exception ex){
			Logger.log(TAG, "" + ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Posts the uid; the callback clears cardLoading before saveMyCard so a later call can start a
	 * new request.
	 */
	public void loadMyCard(){
		if(cardLoading){
			return;
		}
		cardLoading = true;
		String urlString = urlBuilder.buildUrl(R.string.query_card_info_url);
		Logger.log(TAG, "url:" + urlString);
		
		HttpAsyncClient client = new HttpAsyncClient(kvStore);
		client.post(urlString, new JsonLoadCallback(){
			public void onLoaded(JSONObject retInfo){
				Logger.log(TAG, "load card ret:" + retInfo);
				cardLoading = false;
				// A failed request leaves myCardInfo unchanged, so saveMyCard then works
				// with the previous card, or null.
				if(retInfo != null){
					myCardInfo = retInfo;
				}
				saveMyCard();
			}
		}, 
		new Object[]{
				"uid", udid
		});
	}
	
	
	LinearLayout loadingLayoutView = null;
	TextView loadTextView = null;
	View loadResultView = null;
	TextView retInfoView = null;
	View refreshView = null;
	
	boolean userInfoLoading = false;
	
	/**
	 * userInfoLoading is cleared only in fetchTask, so taps on refresh or retry during a request
	 * are dropped. The loading panel shows until fetchTask hides it.
	 */
	void loadUserInfo(){
		if(userInfoLoading == true){
			return;
		}
		userInfoLoading = true;
		
		loadingLayoutView.setVisibility(View.VISIBLE);
		loadResultView.setVisibility(View.GONE);

		
		String urlString = urlBuilder.buildUrl(R.string.get_user_info_url);
		Logger.log(TAG, "url:" + urlString);
		
		
		HttpAsyncClient client = new HttpAsyncClient(kvStore);

		client.post(urlString, new JsonLoadCallback(){
			public void onLoaded(JSONObject json){
				Logger.log(TAG, "retInfo:" + json);
				// A failed request arrives as null and shows the failure text with no
				// reason.
				pendingJson = json;
				// The reply goes through pendingJson and the handler so all view updates run on
				// the handler's thread.
				handler.post(fetchTask);
			}
		}, 
		new Object[]{
				"phone_uid", udid
		});
	}
	/**
	 * Single hand-off slot between the request callback and fetchTask.
	 */
	JSONObject pendingJson = null;
	/**
	 * Example: {"ret":false,"msg":"x"} shows "获取用户信息失败.原因:x". A good reply is applied, then cached
	 * as the JSON loadCachedUserJson reads on the next launch.
	 */
	void onUserInfoLoaded(JSONObject json){
		try{
			if(json == null || !json.getBoolean("ret")){
				String retMsg = "" + (json != null ? "原因:" + json.getString("msg") : "");
				retInfoView.setText("获取用户信息失败." + retMsg);
				loadResultView.setVisibility(View.VISIBLE);

				
			}else{
				applyUserInfo(json);
			
				loadResultView.setVisibility(View.GONE);
				db.put("user_home_user_info_json", json.toString(), "");

			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Clears the busy flag and hides the spinner before handling the reply, so the retry button
	 * can start a new request.
	 */
	final Runnable fetchTask = new Runnable(){
		public void run(){
			userInfoLoading = false;
			loadingLayoutView.setVisibility(View.GONE);
			onUserInfoLoaded(pendingJson);
		}
	};
	
	
	boolean unbindingShop = false;
	JSONObject unbindResult = null;
	
	/**
	 * Created during field setup, so it posts to the looper of the thread that constructs the
	 * activity.
	 */
	final Handler handler = new Handler();
	
	final Runnable unbindTask = new Runnable(){
		public void run(){
			unbindingShop = false;
			onUnbindResult(unbindResult);
		}
	};
	
	/**
	 * Sends the user id and current shopId; the reply goes through unbindResult and unbindTask the
	 * same way user info does.
	 */
	void unbindShop(){
		if(unbindingShop == true){
			return;
		}
		unbindingShop = true;
		
		String urlString = urlBuilder.buildUrl(R.string.user_unbind_shop_url);
		Logger.log(TAG, "url:" + urlString);
		
		
		HttpAsyncClient client = new HttpAsyncClient(kvStore);

		client.post(urlString, new JsonLoadCallback(){
			public void onLoaded(JSONObject json){
				Logger.log(TAG, "retInfo:" + json);
				unbindResult = json;
				handler.post(unbindTask);
			}
		}, 
		new Object[]{
				"phone_uid", udid,
				"shop_id", shopId
		});
	}
	
	
	/**
	 * On success it drops the cached JSON so a later cache load cannot restore the old shop, sets
	 * shopId to "0" so updateShopViews shows the bind state at once, then refetches.
	 */
	void onUnbindResult(JSONObject json){
		try{
			if(json == null || !json.getBoolean("ret")){
				String retMsg = "" + (json != null ? "原因:" + json.getString("msg") : "");
				Toast.makeText(this, "解绑失败." + retMsg, Toast.LENGTH_LONG).show();

			}else{
				Toast.makeText(this, "解绑成功", Toast.LENGTH_SHORT).show();
				db.remove("user_home_user_info_json");
				shopId = "0";
				updateShopViews();
				loadUserInfo();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
