/*
 * Runs the account home screen: it shows the user's profile and bound shop, and offers login,
 * logout, avatar upload, card lookup and shop unbinding. onCreate and onNewIntent both go through
 * handleIntent, which binds views and listeners, starts the AsyncJsonTask loads and posts a
 * delayed init runnable; onResume reloads and then checks the stored login. Server replies are
 * parsed into fields and cached under keys in db, and updateUserView and updateShopView switch the
 * screen between logged-in or logged-out and shop-bound or unbound states. Two broadcast
 * receivers, registered in onCreate and removed in onDestroy, reload data on login-status changes
 * and refresh the app-news marker.
 */
package selnotia.koudaits;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.store.PrefStore;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.log.AsyncJsonTask;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.MessageDialog;
import selnotia.widget.ShopInfoLayout;
import selnotia.widget.TitleSimpleLayout;

import org.json.JSONObject;

public class DGCUserHomeActivity extends SelnotiaBaseActivity {
	
	/**
	 * Created anew in each handleIntent call; onResume's checkLoginState reads it, so handleIntent
	 * must have run first.
	 */
	protected PrefStore db = null;

	View avatarView = null;
	protected View opView = null;
	
	TextView bindShopText = null;
	
	View bindShopButton = null;
	
	//退出登录按键
	TextView logoutButton = null;
	
	protected TextView nameView;
	protected TextView uidView;
	protected TextView phoneView;
	
	protected View recvAddrView;
	protected View myShopView;
	protected View myOrderView;
	protected View msgShopView;
	protected View appNewsView;

	
	protected String userName;
	protected String userPhone;
	protected String savedUserName;

	
	protected Intent intent = null;
	
	double latitude = 0.0;
	double longitude = 0.0;

	
	
	SelnotiaApplication application = null;
	
	boolean resumed = false;

	protected String savedUserPhone;
	
	String shopId;
	String shopImgId;
	String shopName;
	String shopNotice;
	String shopAddr;
	String shopPhone;
	
	ShopInfoLayout shopInfoLayout;
	

	View shopRow1;
	View shopRow2;
	


	/**
	 * Set by initViews; fetchUserData returns early while this is false, so loads requested before
	 * the views are bound do nothing.
	 */
	boolean widgetsReady = false;

	/**
	 * Avatar image id parsed from the server reply; refreshAvatar treats both null and "0" as no
	 * avatar and falls back to defaultAvatar.
	 */
	String imgId = null;

	
	Drawable defaultAvatar = null;
	
	/**
	 * Filled by parseUserInfo only when both counts are present; if either key is missing, earlier
	 * values are kept from the point of failure on.
	 */
	int sysMsgCount = 0;
	int feedCount;

	AvatarLoader imageLoader = null;
	
	TitleSimpleLayout titleLayout = null;
	
	
	/**
	 * updateShopView puts exactly one of these two listeners on bindShopButton, depending on
	 * whether a shop is bound.
	 */
	View.OnClickListener shopBindListener = new BindShopClickListener( this );
	View.OnClickListener shopUnbindListener = new UnbindShopClickListener( this );
	

	/**
	 * onSaveInstanceState nests a bundle holding "ret"=true under this key, and onCreate only logs
	 * that flag; no field is restored from it.
	 */
	String savedBundleKey = "user_home_bundle";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// these two calls cannot be swapped.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.dgc_user_home );
		
		if (savedInstanceState != null) {
			Bundle savedBundle = savedInstanceState.getBundle(savedBundleKey);
			if( savedBundle == null ) savedBundle = new Bundle();
			
			Logger.debug(TAG, "savedInstanceState is not null,ret:" + savedBundle.getBoolean("ret"));
		} else {
			Logger.debug(TAG, "savedInstanceState is null");
		}

		handleIntent( intent );
		
		// Both receivers are unregistered in onDestroy; each register call here needs that
		// matching unregister.
		registerNotifyReceiver();
		registerLoginReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent( intent );
	}
	
	/**
	 * Order matters: db, imageLoader and defaultAvatar must exist before the data callbacks use
	 * them, and initViews must set widgetsReady before fetchUserData, or the load is skipped.
	 * opView is bound in initOpButton before any data arrives because updateUserView toggles it.
	 * Called again from onNewIntent, this rebinds the same views and replaces their listeners.
	 */
	void handleIntent( Intent i )
	{
		db = new PrefStore( this );
		imageLoader = new AvatarLoader(this);
		defaultAvatar = getResources().getDrawable(R.drawable.nm);
		
		initViews();
		
		initTitleLayout();
		initOpButton();
		
		fetchUserData();
		// The init runnable runs 500 ms later on mainHandler, which is bound to the thread that
		// built the activity.
		mainHandler.postDelayed( new UserHomeInitRunnable( this ), 500 );
	}
	
	void initTitleLayout()
	{
		titleLayout = (TitleSimpleLayout) findViewById( R.id.title_area);
		titleLayout.setOPListener( new UserHomeNoopClickListener( this ) );
		titleLayout.setOPDrawable( R.drawable.dgc_friend_title_jia );
		titleLayout.setButtonsVisible( false, false );
		titleLayout.setTitle( getString( R.string.dgc_user_home_title ));
	}
	
	void initViews()
	{
		nameView = (TextView) findViewById( R.id.name );
		
		uidView = (TextView) findViewById( R.id.uid );
		phoneView = (TextView) findViewById( R.id.phone );
		
		recvAddrView = findViewById(R.id.my_recvaddr);
		
		myShopView = findViewById(R.id.my_shop);
		
		myOrderView = findViewById(R.id.my_order);
		
		msgShopView = findViewById(R.id.msg_shop);
		
		widgetsReady = true;
		
		avatarView = findViewById( R.id.touxiang );
		avatarView.setOnClickListener( new UserHomeAvatarClickListener( this ) );
	
		View historyView = findViewById( R.id.user_home_history );
		
		View userPageView = findViewById( R.id.user_home_user_page );
		
		View settingView = findViewById( R.id.user_home_setting );
		
		View aboutView = findViewById( R.id.user_home_about );
		
		appNewsView = findViewById( R.id.app_news );
		
		settingView.setOnClickListener( new UserHomeSettingsClickListener( this ) );
		aboutView.setOnClickListener( new UserHomeWebInfoClickListener( this ) );
		
		// Only userPageView and historyView are null-checked; every other lookup here is
		// dereferenced directly, so removing any of those ids from the layout throws a
		// NullPointerException.
		if( userPageView != null )
		userPageView.setOnClickListener( new UserHomeProfileClickListener( this ) );
		if( historyView != null )
		historyView.setOnClickListener( new UserHomeCsHistoryClickListener( this ) );
		
		findViewById( R.id.user_home_my_card ).setOnClickListener( new UserHomeCardClickListener( this ) );
		
		logoutButton = (TextView) this.findViewById( R.id.user_home_logout_btn );
		logoutButton.setOnClickListener( new UserHomeLogoutClickListener( this ) );
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResultWithoutAnim(intent, requestCode);
	}
	
	
	
	/**
	 * With a usable imgId, whatever loadImage returns now is wrapped at once, and
	 * BitmapBackgroundCallback repaints avatarView when a bitmap arrives. The chosen drawable's
	 * bitmap is also handed to DGCMainActivity.instance when that is set. The cast requires both
	 * ImageDrawable and defaultAvatar to be BitmapDrawable instances, or a ClassCastException is
	 * thrown.
	 */
	void refreshAvatar()
	{
		Drawable avatarDrawable = null;
		if( imgId != null && !imgId.equals( "0" ))
		{
			avatarDrawable = new ImageDrawable( imageLoader.loadImage( imgId, new BitmapBackgroundCallback(avatarView)) );
		}else{
			avatarDrawable = defaultAvatar;
		}
		
		if( avatarDrawable != null )
		{
			avatarView.setBackgroundDrawable( avatarDrawable );
			if( DGCMainActivity.instance != null )
			{
				Bitmap bitmap = ((BitmapDrawable) avatarDrawable).getBitmap();
				DGCMainActivity.instance.setAvatarBitmap( bitmap );
			}
				
		}
	}
	

	

	/**
	 * Repaints its target view with a loaded bitmap; a null view or null bitmap is ignored, so a
	 * failed load leaves the current background in place.
	 */
	public class BitmapBackgroundCallback implements ImageCallback {
		View targetView = null;
		
		public BitmapBackgroundCallback( View v )
		{
			targetView = v;
		}
		
		@Override
		public void onImageLoaded(Bitmap b) {
			if( targetView != null && b != null )
			{
				targetView.setBackgroundDrawable( new ImageDrawable(b) );
			}
		}
	}

	void openAvatarUpload()
	{
		showAvatarUploadDialog();
	}
	
	/**
	 *	Get user info & handle 
	 */
	
	void fetchUserData()
	{
		Logger.debug( TAG, "bInitWidget:" + widgetsReady );

		// Runs each time from onResume, onActivityResult and the login receiver, and both tasks
		// are started anew on every call.
		if( !widgetsReady ) return;

		new AsyncJsonTask( new UserHomeLoadPrefsRunnable( this ), new UserHomeReloadRunnable( this ) ).execute();
		fetchShopData();
	}
	
	void fetchShopData()
	{
	 
		new AsyncJsonTask( new UserHomeJsonRunnable( this ), new UserHomeDataRunnable( this ) ).execute();
	}
	
	 
	 
	/**
	 * Logged-in state is judged only by a non-empty userName. For example, a userName of "" takes
	 * the else branch, which wires loginClickListener onto the name and phone views, hides opView
	 * and shows the default avatar. The logged-in branch removes those listeners, shows UID and
	 * phone, and refreshes the avatar.
	 */
	void updateUserView()
	{
		if( userName != null && userName.length() > 0 ) {
			// userName is already non-null here, so only the phone line can change a value: a null
			// phone becomes "" and the label reads "帐号:" rather than "帐号:null".
			userName = userName == null ? "" : userName;
			userPhone = userPhone == null ? "" : userPhone;

			// 昵称
			nameView.setText( userName );
			uidView.setText("UID:"+udid);

			phoneView.setText("帐号:"+userPhone);
			phoneView.setOnClickListener(null);
			nameView.setOnClickListener(null);
			
			logoutButton.setText( getString( R.string.dgc_user_home_logout_tips ) );

			// 如果已经登录，需要显示user op view
			opView.setVisibility( View.VISIBLE );

			refreshAvatar();

		} else {
			nameView.setText(getString( R.string.dgc_user_home_unlogin_title ));
			phoneView.setText(getString(
					R.string.dgc_user_home_unlogin_tips));
			avatarView.setBackgroundDrawable(defaultAvatar);
			
			uidView.setText("");
			phoneView.setOnClickListener(loginClickListener);
			nameView.setOnClickListener(loginClickListener);
			
			opView.setVisibility( View.GONE );
			
			logoutButton.setText( getString( R.string.dgc_user_home_please_login ) );

		}
	}
	
	
	/**
	 * Does nothing unless p has ret set to true. The keys name, phone and img_id are required: a
	 * missing one jumps to the outer catch, which keeps any fields already assigned in this call
	 * and skips the db writes. shop_id is cleared first, so when it is absent it stays null and
	 * the shop stays unbound.
	 */
	void parseUserInfo( JSONObject p )
	{
		try {
			if( p != null && p.getBoolean( "ret" ))
			{
				userName = p.getString( "name" );
				userPhone = p.getString( "phone" );
				imgId = p.getString( "img_id" );
				
				shopId = null;
				try {
					shopId = p.getString( "shop_id" );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				
				// These keys are among those that logout removes, so a logout clears this cache.
				db.put( "user-name", userName,"" );
				db.put( "user-phone", userPhone,"" );
				db.put( "user-img-id", imgId, "" );
				
				// The shop detail keys are read only for a bound shop; for null, empty or "0", the
				// old shop fields remain, but updateShopView ignores them under the same test.
				if( StringUtil.isNotEmpty( shopId ) && !shopId.equals( "0" ))
				{
					shopImgId = p.getString( "shop_img_id" );
					shopName = p.getString( "shop_name" );
					shopNotice = p.getString( "shop_notice" );
					shopAddr = p.getString( "shop_addr" );
					shopPhone = p.getString( "shop_phone" );
				}
				
				try {
					sysMsgCount = p.getInt( "sysmsg_cnt" );
					feedCount = p.getInt( "feed_cnt" );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same bound-shop test as parseUserInfo; with shopId "0" or null, both rows are
	 * hidden and the button binds instead of unbinding. shopInfoLayout, the rows, bindShopButton
	 * and bindShopText must be set before this runs.
	 */
	void updateShopView()
	{
		if( StringUtil.isNotEmpty( shopId ) && !shopId.equals( "0" ))
		{
			shopInfoLayout.setShopInfo( shopId, shopImgId, shopName, shopPhone, shopNotice, shopAddr );
			shopRow1.setVisibility( View.VISIBLE );
			shopRow2.setVisibility( View.VISIBLE );
			bindShopButton.setOnClickListener( shopUnbindListener );
			bindShopText.setText( "解绑我的商铺" );
			
			
			
		} else {
			shopRow1.setVisibility( View.GONE );
			shopRow2.setVisibility( View.GONE );
			bindShopButton.setOnClickListener( shopBindListener );
			bindShopText.setText( "绑定我的商铺" );
			
		}
	}
	
	

	@Override
	public void onResume() {
		super.onResume();

		fetchUserData();
		
		// The login check runs after the reload is started, and it may open the login dialog while
		// data is still loading.
		checkLoginState();
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver( notifyReceiver );
		unregisterReceiver( loginStatusReceiver );
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle bundle = new Bundle();
		bundle.putBoolean("ret", true);
		outState.putBundle(savedBundleKey, bundle);		
	}
	
	/**
	 * Returns false only for a null db. Otherwise it removes the login, profile, "p-" profile,
	 * session, udid, avatar and cached user-info keys, clears the udid in AppPreferences, then
	 * broadcasts the channel-list refresh action with op=refresh and the login-status action.
	 * LoginStatusReceiver listens for the second action, so an open home screen refetches after
	 * logout.
	 */
	public static boolean logout(PrefStore db)
	{
		if( db == null )
		{
			Logger.debug( TAG, "logout failed! selnotiaDb:" + db );
			return false;
		}
		
		db.remove("login_phone");

		db.remove("user-name");
		db.remove("user-phone");
		db.remove("user-address");

		db.remove("p-user-name");
		db.remove("p-user-phone");
		db.remove("p-user-address");
		db.remove( "session_id" );
		db.remove( "ibg_udid" );
		db.remove( "user-img-id" );
		
		db.remove( "user_home_user_info_json" );
		// 登录、注册时写进 AppPreferences 的帐号也一起忘掉
		com.eltevio.dgc.util.prefs.AppPreferences.getInstance().setUdid( null );
		
		// The context comes from db, which lets this static method send broadcasts without an
		// activity.
		Context host_context = db.getContext();
		String refreshAction = host_context.getString(R.string.pindao_list_need_refresh);
		Intent i = new Intent(refreshAction);
		i.putExtra("op", "refresh");
		host_context.sendBroadcast( i );
		
		String action = host_context.getString( R.string.user_login_status_action );
		host_context.sendBroadcast( new Intent( action ) );
		
		return true;
	}
	
	/**
	 * Adds only the logout button, with id 1; the dialog offers no separate cancel button here.
	 */
	void confirmLogout()
	{
		MessageDialog dialog = MessageDialog.create( this );
		dialog.setTitle( "确定退出登录？" )
		.setMessage( "退出登录后，你的个人信息将在手机中清除。\n重新登录帐号后，可以云同步这些数据" )
		.addButton( "退出", 1, new LogoutClickListener( this ) );
		dialog.show();
	}

	void initOpButton()
	{
		opView = findViewById( R.id.op);
		opView.setOnClickListener( opClickListener );
	}
	
	/**
	 * As a side effect, this sets udid from kvStore. It returns true only when login_phone is
	 * present and equal to ibg_udid, so a missing login_phone always gives false.
	 */
	boolean checkLoginPhone()
	{
		String loginPhone = kvStore.getValue( "login_phone" );
		udid = kvStore.getValue("ibg_udid");
		
		Logger.debug( TAG, "udid:" + loginPhone + " ibg_udid:" + udid );
		
		if( loginPhone != null && loginPhone.equals( udid) ) return true;
		
		return false;
	}
	
	/**
	 * Unlike checkLoginPhone, a set login_phone with a null udid counts as logged in. The dialog
	 * appears only when login_phone is missing, or when both values are set and differ.
	 */
	void checkLoginState()
	{
		udid = db.getValue( "ibg_udid" );
		String loginPhone = db.getValue( "login_phone" );
		if( loginPhone == null || ( udid != null && ( !loginPhone.equals( udid )))) {
			showLoginDialog();
		}
	}
	
	void showLoginDialog()
	{
		MessageDialog dialog = MessageDialog.create( this );
		dialog.setTitle( "您未登录帐号" )
		.setMessage( "1、您已经注册帐号，请登录。\n2、未注册帐号，请花1分钟即可完成注册。\n" )
		.addButton( "注册", 1, new UserHomeRegistClickListener( this ) )
		.addButton( "登录", 2, new UserHomeLoginClickListener( this ) )
		.addButton( "取消", 4, new UserHomeSecondNoopClickListener( this ) );
		
		dialog.show();
	}

	
	 
	/**
	 * Request codes 0 to 3 only reload user data; 4 requests card info and 5 requests user info.
	 * Any other code goes to the avatar path: above 100, the upload dialog is created if missing,
	 * and on RESULT_OK the result is forwarded to uploadLayout. The second null check is needed
	 * because showAvatarUploadDialog returns without creating uploadLayout when the user isn't
	 * logged in.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Logger.debug( TAG, "onActivityResult: req:" + requestCode + " ret:" + resultCode + " intent:" + intent );
		
		if( requestCode == 0 )
		{
			fetchUserData();
		}
		else if( requestCode == 1 )
		{
			fetchUserData();
		}
		else if( requestCode == 2 )
		{
			fetchUserData();
		}
		else if( requestCode == 3 )
		{
			fetchUserData();
		}
		else
		{
			if( requestCode == 4 )
			{
				// 名片
				requestCardInfo();
				return;
			}
			else if( requestCode == 5 )
			{
				// 用户信息
				fetchUserInfo();
				return;
			}
			
			//头像上传的结果：上传窗口还没有创建时，先创建再交给它处理
			if( requestCode > 100 )
			{
				if( uploadLayout == null )
				{
					showAvatarUploadDialog();
				}
			}
			
			if( resultCode == Activity.RESULT_OK )
			{
				if( uploadLayout == null )
					showAvatarUploadDialog();
				
				if( uploadLayout != null )
				{
					uploadLayout.onActivityResult( requestCode, resultCode, intent );
				}
			}
		}
		
	}
	
	/**
	 * udid is re-read from kvStore just before the request, so the uid sent matches the current
	 * store. AvatarUploadCallback receives imgId for its own handling.
	 */
	void uploadAvatarId( String imgId )
	{
		HttpRequester httpRequester = new HttpRequester( kvStore );
		httpRequester.setListener( new AvatarUploadCallback( this, imgId ) );
		
		udid = kvStore.getValue( "ibg_udid" );
		
		httpRequester.request( R.string.user_save_tx_imgid_url, new Object[]{ "uid", udid, "img_id", imgId } );
	}
	
	ImageUploadLayout uploadLayout = null;

	MessageDialog avatarDialog = null;
	
	final Runnable uploadRunnable = new UploadRunnable( this );
	
	/**
	 * Returns while the dialog is already showing, which keeps the existing uploadLayout. It
	 * requires checkLoginPhone to pass, and that check also sets the udid used below. Each new
	 * dialog replaces uploadLayout and avatarDialog.
	 */
	void showAvatarUploadDialog()
	{
		if( avatarDialog != null && avatarDialog.isShowing() ) return;
		
		if( checkLoginPhone() == false )
		{
			showLoginDialog();
			return;
		}
		
        LayoutInflater.from( this );
        urlBuilder.buildUrl( R.string.user_save_tx_url );
        
        uploadLayout = new ImageUploadLayout( getRootContext() );
        // The upload key is udid plus "_usertx"; for example, udid u1 gives "u1_usertx".
        uploadLayout.init( udid, ImageUploadLayout.TYPE_AVATAR, this, null, udid + "_usertx" );
        uploadLayout.setUploadListener( new ImageUploadResultCallback( this ) );
        avatarDialog = MessageDialog.create( this );
        avatarDialog.setTitle( "上传头像" );
        avatarDialog.setBody( uploadLayout );
        
		avatarDialog.setMessageVisibility( View.GONE );
		avatarDialog.setButtonsVisibility( View.VISIBLE );
        avatarDialog.show();
	}

	
	void onCardInfoResult( JSONObject obj )
	{
		
	}
	
	
	//名片信息：成功时缓存在kvstore中
	void handleCardInfo()
	{
		JSONObject p = cardInfo;
		try {
			if( p == null || !p.getBoolean("ret") )
			{
				String failMsg = "无法获取我的名片信息！" + ( ( p != null ) ? ( "原因：" + p.getString( "msg")) : "" );
				Toast.makeText( this, failMsg, Toast.LENGTH_SHORT ).show();
				return;
			}
			
			kvStore.put( "mycard_info:" + udid, cardInfo.toString(), "" );
			
			onCardInfoResult( cardInfo );
		}
		catch( Exception e )
		{
			Logger.debug( TAG, "" + e.getLocalizedMessage() );
		}
	}
	
	boolean cardRequesting = false;
	JSONObject cardInfo = null;

	/**
	 * Posts the current udid as uid to the card-info URL; CardInfoCallback handles the reply.
	 */
	public void requestCardInfo()
	{
		if( cardRequesting ) cardRequesting = true;
		
		String url = urlBuilder.buildUrl( R.string.query_card_info_url );

		Logger.debug( TAG, "url:" + url );
		
		HttpAsyncClient client = new HttpAsyncClient( kvStore );
		client.post( url, 
				new CardInfoCallback( this ), 
				new Object[]{ "uid", udid } );
	}
	
	//用户信息
	boolean userInfoRequesting = false;
	
	JSONObject userInfoResult = null;
	
	final Runnable cardInfoRunnable = new CardInfoResultRunnable( this );
	final Runnable userInfoRunnable = new UserInfoResultRunnable( this );
	
	/**
	 * On ret true, the fields are parsed and the whole reply is cached under
	 * user_home_user_info_json, the key that logout and onUnbindResult remove. On ret false, msg
	 * is shown in a toast; a null p is ignored silently.
	 */
	void onUserInfoResult( JSONObject p )
	{
		try {
			if( p != null && p.getBoolean( "ret" ))
			{
				parseUserInfo( p );
				db.put( "user_home_user_info_json", p.toString(), "" );
			}
			else if( p != null ) {
				String errMsg = "原因:" + p.getString( "msg" );
				Toast.makeText( this, errMsg, Toast.LENGTH_SHORT ).show();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	void fetchUserInfo()
	{
		// Returns at once while userInfoRequesting is true, so no second request is sent while the
		// flag stays set.
		if( userInfoRequesting == false ) userInfoRequesting = true;
		else return;
		
		String url = urlBuilder.buildUrl( R.string.get_user_info_url );

		Logger.debug( TAG, "url:" + url );
		
		udid = kvStore.getValue( "ibg_udid" );
		
		HttpAsyncClient client = new HttpAsyncClient( kvStore );
		client.post( url, 
				new UserInfoCallback( this ), 
				new Object[]{ "phone_uid", udid } );
	}
	
	//解绑商铺的网络请求
	
	boolean unbindRequesting = false;
	
	JSONObject unbindResult = null;
	
	/**
	 * On success, the cached user-info JSON is dropped so that stale shop data isn't reused.
	 * shopId is set to "0" so updateShopView shows the unbound state at once, before fetchUserInfo
	 * brings the fresh data.
	 */
	void onUnbindResult( JSONObject p )
	{
		try {
			if( p != null && p.getBoolean( "ret" ))
			{
				Toast.makeText( DGCUserHomeActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
				db.remove( "user_home_user_info_json" );
				
				shopId = "0";
				updateShopView();
				fetchUserInfo();
			}
			else {
				Toast.makeText(DGCUserHomeActivity.this, "解绑失败." + (( p != null ) ? ( "原因:" + p.getString( "msg" )) : "" ), Toast.LENGTH_LONG).show();
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	void unbindShop()
	{
		// Guarded like fetchUserInfo. It sends the udid field as last set, without re-reading it,
		// together with the current shopId.
		if( unbindRequesting == false ) unbindRequesting = true;
		else return;
		
		String url = urlBuilder.buildUrl( R.string.user_unbind_shop_url );

		Logger.debug( TAG, "url:" + url );
		
		
		
		HttpAsyncClient client = new HttpAsyncClient( kvStore );
		client.post( url, 
				new UnbindShopCallback( this ), 
				new Object[]{ "phone_uid", udid, "shop_id", shopId } );
	}
	
	View.OnClickListener loginClickListener = new UserHomeActionClickListener( this );
	
	View.OnClickListener opClickListener = new AccountMenuClickListener( this );
	
	/**
	 * Shows appNewsView only when the server's app_ver is higher than the integer version
	 * resource: for example, app_ver 12 against version "10" gives VISIBLE. A missing key or a
	 * non-numeric resource is caught and leaves the view unchanged, and a null status does
	 * nothing.
	 */
	void checkAppNews()
	{
		
		JSONObject statusObj = NotifyCenter.getUserStatus( this );
		if( statusObj != null )
		{
			try {
				
				int newVer = statusObj.getInt( "app_ver" );
				int myVer = Integer.parseInt( getString( R.string.version ));
				
				appNewsView.setVisibility( ( newVer > myVer ) ? View.VISIBLE : View.GONE );
			}
			catch ( Exception e )
			{
				Logger.debug( TAG, "" + (( e != null ) ? e.getLocalizedMessage() : "null" ));
			}
			
		}
	}
	
	BroadcastReceiver uploadResultReceiver = new UploadResultReceiver();
	
	/**
	 * Takes avatar upload results delivered by broadcast; missing req_code or result_code default
	 * to 0. Only RESULT_OK opens the dialog, or keeps the one showing, before the result is
	 * forwarded to uploadLayout.
	 */
	class UploadResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context c, Intent intent )
		{
			Logger.debug( TAG, "onReceive:" + intent );
			if( intent != null )
			{
				int reqCode = intent.getIntExtra( "req_code", 0 );
				int resultCode = intent.getIntExtra( "result_code", 0 );
				
				if( resultCode == Activity.RESULT_OK )
				{
					showAvatarUploadDialog();
					
					if( uploadLayout != null )
					{
						uploadLayout.onActivityResult( reqCode, resultCode, intent );
					}
				}
			}
		}
	}

	/**
	 * Registered for "notify-center:action" in registerNotifyReceiver; each broadcast re-evaluates
	 * the app-news marker.
	 */
	class NewsNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug(TAG, "newsNotifyReceiver-onReceive:" + AppState.notifyCenter);
			
			checkAppNews();
		}
	}
	
	final Handler mainHandler = new Handler();
	
	final Runnable unbindResultRunnable = new UnbindResultRunnable( this );
	
	
	NewsNotifyReceiver notifyReceiver = new NewsNotifyReceiver();
	
	void registerNotifyReceiver()
	{
		Logger.debug( TAG, "into bindNotifyBroadcastReceiver!" );
		IntentFilter filter = new IntentFilter( "notify-center:action" );
		
		registerReceiver( notifyReceiver, filter );
	}
	
	void unregisterNotifyReceiver()
	{
		Logger.debug( TAG, "into unbindNotifyBroadcastReceiver!" );
		// Returns without unregistering when the launch intent's user_start extra is true or
		// absent, because the extra defaults to true.
		if( getIntent().getBooleanExtra( "user_start", true ) )
			return;
		unregisterReceiver( notifyReceiver );
	}
	
	String loginStatusAction = null;
	
	BroadcastReceiver loginStatusReceiver = new LoginStatusReceiver();
	
	void registerLoginReceiver()
	{
		// Uses the same string resource that logout broadcasts, so logging out anywhere reaches
		// this receiver.
		loginStatusAction = getResources().getString(
				R.string.user_login_status_action);
		IntentFilter f = new IntentFilter(loginStatusAction);
		registerReceiver( loginStatusReceiver, f );
	}
	
	/**
	 * On any login-status broadcast, this refetches user info and then reloads the user and shop
	 * data.
	 */
	class LoginStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive( Context context, Intent intent )
		{
			intent.getAction();
			Logger.info( TAG, "into onReceive loginStatus ibg_udid:" + kvStore.getValue( "ibg_udid" ) );
			
			fetchUserInfo();
			
			fetchUserData();
		}
	}
}
