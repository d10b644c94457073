/*
 * Base Android activity that the app's screens extend. onCreate builds the key-value store, the
 * async HTTP client and the URL builder, reads image settings, then sets up a device udid and
 * session id. initUdid first reads persisted values, then falls back to DataCache; if both fail it
 * collects device identifiers and DeviceIdThread reports them until handleUdidResponse stores a
 * udid and calls requestSessionId. The activity also acts as a registry for child widgets (bitmap
 * caches, lifecycle views, upload layouts, audio players), which it pauses, resumes, stops or
 * recycles from its lifecycle callbacks. Image helpers and shop-info helpers use external storage,
 * the network and the store, in that order of preference.
 */
package selnotia.basic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import selnotia.cache.DataCache;
import selnotia.store.PrefStore;
import selnotia.image.BitmapCache;
import selnotia.image.ImageCallback;
import selnotia.imgtext.PortalManager;
import selnotia.koudaits.AppState;
import selnotia.koudaits.HuashuoViewMenuActivity;
import selnotia.koudaits.R;
import selnotia.log.BitmapUtil2;
import selnotia.log.DeviceInfo;
import selnotia.log.FileHelper;
import selnotia.log.Logger;
import selnotia.log.MsgRecord;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.net.HttpImageLoader;
import selnotia.net.HttpJsonClient2;
import selnotia.net.ServicePathManager;
import selnotia.sns.UserCsHistoryActivity;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.LifecycleView;
import android.app.ProgressDialog;
import selnotia.widget.TabColorLayout;
import selnotia.widget.TitleLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelnotiaBaseActivity extends Activity implements BitmapCache.RecycleListListener,BitmapCache.SharedCacheListener,AudioPlayLayout.AudioPlayAttachListener,AudioPlayLayout.AudioPlayListener,LifecycleView.LifecycleListener{
	public static String TAG = "SelnotiaBaseActivity-tag";

	/**
	 * Created in onCreate before anything else uses it; holds ibg_udid, safe_md5, session_id and
	 * "shop_info:<id>" entries.
	 */
	public PrefStore kvStore = null;

    /**
     * Device identifiers and build details, filled by loadDeviceIds and loadDeviceInfo and sent as
     * request parameters by reportDeviceInfo.
     */
    protected String imei = null;
    protected String imsi = null;
    protected String serialNum = null;
    protected String serialNumFallback = null;
    protected String androidId = null;
    protected String macAddress = null;
    protected String ibgKind = null;
    protected String appVersion = null;
    protected String platformTag = null;
    protected String deviceModel = null;
    protected String sdkVersion = null;
    protected String moduleId = null;
    /**
     * Set by initUdid when both stored values are usable, or by handleUdidResponse after a
     * successful report; LoginActionReceiver re-reads udid from the store.
     */
    public String udid = null;
    public String safeMd5 = null;
    /**
     * Taken from the store by requestSessionId, or requested from the server when the store has
     * none.
     */
    public String sessionId = null;

    protected HttpAsyncClient requestHelper = null;
    protected ServicePathManager urlBuilder = null;
    protected ProgressDialog progressDialog = null;

    /**
     * recycleCaches is filled by attachRecycleList and emptied of bitmaps in onDestroy;
     * sharedCaches is filled by onCacheRegistered and searched by size in createCache.
     */
    protected List<BitmapCache> recycleCaches = new ArrayList<BitmapCache>();
    protected List<BitmapCache> sharedCaches = new ArrayList<BitmapCache>();
    protected List<LifecycleView> lifecycleViews = new ArrayList<LifecycleView>();
    protected List<ImageUploadLayout> uploadLayouts = new ArrayList<ImageUploadLayout>();
    protected List<AudioPlayLayout> audioLayouts = new ArrayList<AudioPlayLayout>();

    /**
     * Both handlers are built with the activity on the main thread, so runnables posted to them
     * (dismissal, image callbacks) run on the UI thread.
     */
    final Handler handler = new Handler();
    String loginAction = null;
    BroadcastReceiver loginReceiver = new LoginActionReceiver();
    /**
     * Starts at 0, so the first back press under handleDoubleBackExit always counts as a first
     * press and shows the tip.
     */
    private long lastBackPressTime = 0;
	protected String shopImageUrl = null;
	Bitmap defaultBitmap = null;
	/**
	 * Defaults only; onCreate replaces all three from integer resources before any image is
	 * loaded.
	 */
	public int imgWidth = 120;
	public int imgHeight = 120;
	public int roundPixel = 10;
	/**
	 * When true, loadImage returns the default bitmap at once and downloads in a background thread
	 * instead of blocking.
	 */
	public boolean loadImgAsync = false;
	final Handler uiHandler = new Handler();

	TitleLayout titleLayout = null;
	TabColorLayout tabLayout = null;
	NewsNotifyReceiver notifyReceiver = new NewsNotifyReceiver();

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The store must exist first: HttpAsyncClient takes it, and initUdid reads from it.
        kvStore = new PrefStore(this);
        requestHelper = new HttpAsyncClient(kvStore);
        urlBuilder = new ServicePathManager(this);

		imgWidth = getResources().getInteger(R.integer.img_w);
		imgHeight = getResources().getInteger(R.integer.img_h);
		roundPixel = getResources().getInteger(R.integer.round_pix);
		shopImageUrl = getResources().getString(R.string.shop_show_img_url);
		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shop_default);

        // Hook for subclasses, called after the store, client and image settings are ready but
        // before the udid lookup starts.
        onInitExtra();
        initUdid();
        MobclickAgent.onError(this);
        PortalManager.init(this);
        registerLoginReceiver();

		// Runs InitDelayTask half a second after creation.
		new Handler().postDelayed(new InitDelayTask(this),500);
    }

    public void onResume(){
        Logger.log(TAG,"into onResume!");
        super.onResume();
        MobclickAgent.onResume(this);
        // Views are resumed after super.onResume, and paused before super.onPause.
        resumeLifecycleViews();
        resumeUploadLayouts();
    }

    public void onPause(){
        Logger.log(TAG,"into onPause!");
        pauseLifecycleViews();
        pauseUploadLayouts();
        // Stops any playing audio so playback does not continue while the activity is in the
        // background.
        stopAudioLayouts();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected Activity getThisActivity(){
        return this;
    }

    @Override
    public void addLifecycleView(LifecycleView lv) {
        lifecycleViews.add(lv);
    }

    protected void pauseLifecycleViews(){
        for(int i=0;i<lifecycleViews.size();i++){
            lifecycleViews.get(i).pause();
        }
    }

    protected void resumeLifecycleViews(){
        for(int i=0;i<lifecycleViews.size();i++){
            if(lifecycleViews == null)
                continue;

            // Null entries are skipped on resume; pause makes no such check.
            if(lifecycleViews.get(i) != null)
                lifecycleViews.get(i).resume();
        }
    }

    protected void pauseUploadLayouts(){
        for(int i=0;i<uploadLayouts.size();i++){
            uploadLayouts.get(i).pause();
        }
    }

    protected void resumeUploadLayouts(){
        for(int i=0;i<uploadLayouts.size();i++){
            uploadLayouts.get(i).resume();
        }
    }

	@Override
	public boolean onPlayRequest(AudioPlayLayout pl) {
		// Returns true when the layout has no audio id or a non-positive length. Otherwise every
		// playing layout is stopped first and false is returned.
		boolean bRet = true;

		if(pl == null || pl.getAudioId() == null || pl.getAudioLen() <= 0){
			bRet = true;
		}else{
			stopAudioLayouts();
			bRet = false;
		}
		return bRet;
	}

	@Override
	public void onPlayStopped(boolean bFinish, String error,AudioPlayLayout playLayout) {
		Logger.log(TAG,"onPlayCompleted ret: bFinish:" + bFinish+",error:" + error);

	}

	@Override
	public void attachPlayer(AudioPlayLayout al) {
		if (al == null)
			return;

		// Deduplicates by equals, so attaching the same layout twice keeps one entry.
		for(int i=0;i<audioLayouts.size();i++){
			if(audioLayouts.get(i).equals(al))
				return;
		}

		audioLayouts.add(al);
	}

	protected void stopAudioLayouts(){
		for(int i=0;i<audioLayouts.size();i++){
			// Only layouts that report active playback are reset; idle ones are left untouched.
			if(audioLayouts.get(i).isMediaPlaying()){
				audioLayouts.get(i).resetPlayer();
			}
		}
	}

	@Override
	public void attachRecycleList(BitmapCache cache) {
		if (cache != null) {
			recycleCaches.add(cache);
		}
	}

	@Override
	public BitmapCache createCache(int w, int h) {
		// Despite the name, nothing is created: it returns the first registered shared cache whose
		// reqWidth and reqHeight match. For example, asking for 120x120 returns an existing
		// 120x120 cache, while 0x120 or an unmatched size returns null.
		if (w > 0 && h > 0 && sharedCaches != null
				&& sharedCaches.size() > 0) {
			for (int i = 0; i < sharedCaches.size(); i++) {
				BitmapCache cache = sharedCaches.get(i);
				if (cache != null && cache.reqWidth == w && cache.reqHeight == h) {
					Logger.log(TAG, "w:" + w + " h:" + h + " sharedImgUtilList-size:"
							+ ((sharedCaches != null) ? sharedCaches.size() : 0));
					Logger.log(TAG, "getExistedImgUtil ret:success");
					return cache;
				}
			}
		}

		return null;
	}

	@Override
	public boolean onCacheRegistered(BitmapCache cache) {
		boolean bRet = true;
		if (cache == null)
			return false;

		// No duplicate check; any non-null cache is appended and reported as registered.
		sharedCaches.add(cache);
		return bRet;
	}

    protected void recycleImgs(){
	    Logger.log(TAG,"into recycleImgs!");

	    // Two passes: every cache is marked recycled before any of them frees its bitmaps. The
	    // catch lets onDestroy go on to unregister its receivers even if a cache throws.
	    try {
		    for(int i=0;i<recycleCaches.size();i++){
			    BitmapCache cache = recycleCaches.get(i);
			    if(cache != null)
				    cache.markRecycled();
		    }

		    for(int i=0;i<recycleCaches.size();i++){
			    BitmapCache cache = recycleCaches.get(i);
			    if(cache != null)
				    cache.recycleAll();
		    }
	    }catch (Exception e){
		    e.printStackTrace();
	    }
    }

	public Context getRootContext(){
		Context con = null;
		// Walks the getParent chain up to the topmost activity, for example when this activity is
		// hosted inside a parent. showProgress uses that root context for its dialog.
		if(getParent() != null){
			Activity ap = getThisActivity();

			Activity ap2 = null;
			while((ap2 = ap.getParent())!=null){
				ap=ap2;
			}

			if(ap != null)
				con = ap;
			else
				con = getThisActivity();
		}else{
			con = getThisActivity();
		}

		return con;
	}

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            // Opens the user home with user_start set to true, which also makes that screen skip
            // the notify receiver registration.
            case R.id.opt_user_home:
                Intent hi = new Intent(this, UserHomeActivity.class);
                hi.putExtra("user_start", true);
                startActivity(hi);
                break;
            case R.id.opt_history:
                startActivity(new Intent(this, UserCsHistoryActivity.class));
                break;
            case R.id.opt_back_home:
                // finish plays the exit animation, then the overridden startActivity plays the
                // enter animation for the menu screen.
                finish();
                startActivity(new Intent(this, HuashuoViewMenuActivity.class));
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    public void startActivity(Intent intent) {
    	super.startActivity(intent);
    	// Every start through this override slides the new screen in from the right.
    	overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
	}

    public void startActivityWithoutAnim(Intent intent){
        // Calls super directly with request code -1, which starts the activity without expecting a
        // result and without the slide animation this class adds.
        super.startActivityForResult(intent, -1);
    }

	public void startActivityForResult(Intent intent, int requestCode) {
    	super.startActivityForResult(intent, requestCode);
    	overridePendingTransition(R.anim.s_right_in, R.anim.s_left_out);
    }

    public void startActivityForResultWithoutAnim(Intent intent, int requestCode){
        super.startActivityForResult(intent, requestCode);
    }

    public void finish(){
    	super.finish();
    	overridePendingTransition(R.anim.e_left_in, R.anim.e_right_out);
    }

    public void initUdid(){
        // A stored udid of "0" is treated the same as a missing one.
        String ibgUdid = kvStore.getValue("ibg_udid");
        String safeMd5 = kvStore.getValue("safe_md5");

	    // if the ibg_udid is empty, try to read the last persisted udid from the memory card
        if(ibgUdid == null || ibgUdid.equals("0") || safeMd5 == null){
	        DataCache cache = new DataCache(kvStore.getContext());

	        String tmpUdid = cache.getValue(getString(R.string.device_tmp_user_udid));
	        String tmpSafeMd5 = cache.getValue(getString(R.string.device_tmp_user_md5));

	        // first use the last generated visitor udid
	        ibgUdid = tmpUdid;
	        // save the udid to current storage
	        kvStore.put("ibg_udid",ibgUdid,"");

	        safeMd5 = tmpSafeMd5;

	        Logger.log(TAG,"get device-tmp-udid from sd! udid:"+ibgUdid);
        }

		// if the ibg_udid exists, then directly to the session_id
        if(ibgUdid != null && !ibgUdid.equals("0") && safeMd5 != null){
            udid = ibgUdid;
            this.safeMd5 = safeMd5;
            Logger.log(TAG, "get udid from sqlite,udid-value:" + ibgUdid);

			requestSessionId();
        } else {
	        // start the udid for visitor thread
            loadDeviceIds();
            loadDeviceInfo();

            // Runs the blocking report off the main thread.
            new DeviceIdThread().start();
        }
    }

    public void showProgress(){
        // Any earlier dialog is dismissed first, so at most one dialog is held in progressDialog.
        dismissProgress();
        progressDialog = new ProgressDialog(getRootContext(),R.style.CustomProgressDialog);

        // The dialog is created here, but ProgressDelayTask is only run 10 ms later.
        new Handler().postDelayed(new ProgressDelayTask(this), 10);
    }

    protected void dismissProgress(){
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    public void postDelayedAction(){
        // Schedules DismissProgressTask one second later on the activity's handler.
        handler.postDelayed(new DismissProgressTask(this),1000);
    }

    void registerLoginReceiver(){
        loginAction = getResources().getString(R.string.user_login_status_action);
        // Listens for the login-status action named in resources; it is unregistered in onDestroy.
        this.registerReceiver(loginReceiver, new IntentFilter(loginAction));
    }

    public void onDestroy(){
        Logger.log(TAG, "onDestroy():" + this);
        // Cached bitmaps are recycled before the receivers are unregistered and before
        // super.onDestroy.
        recycleImgs();
        // The try ensures super.onDestroy still runs if either unregister call throws.
        try {
	        this.unregisterReceiver(loginReceiver);
	        unregisterNotifyReceiver();
        }catch (Exception e){
	        e.printStackTrace();
        }
        super.onDestroy();
    }

    boolean reportDeviceInfo(){
        // Blocking request whose trailing arguments alternate name and value; it is called from
        // DeviceIdThread.
        JSONObject ret = HttpJsonClient2.request(urlBuilder.buildUrl(R.string.phone_user_udid_url),"imei",imei,
                "imsi",imsi,"serial_num",serialNum,"mac",macAddress,"android_id",androidId,"ibg_kind",ibgKind,"ibg_ver",appVersion,
                "m",platformTag,"model",deviceModel,"sdk_ver",sdkVersion,"module",moduleId);

        return handleUdidResponse(ret);
    }

    void saveSessionId(JSONObject jo){
        if(jo == null)
            return;

        try{
            Logger.log(TAG,"session-id-json received");
            // Only a response whose "ret" is true stores the id; a missing key throws and is
            // logged.
            if(jo != null && jo.getBoolean("ret")){
                sessionId = jo.getString("session_id");
                kvStore.put("session_id",sessionId,"");
            }
        }catch(Exception e){
            Logger.log(TAG,""+((e != null)?e.getLocalizedMessage():"null"));
        }
    }

    void requestSessionId(){
        // A stored session id ends the call here; only a null value triggers a network request.
        sessionId = kvStore.getValue("session_id");
        if(sessionId == null){
            String url = urlBuilder.buildUrl(R.string.get_sessionid_url);
            // Posted asynchronously; the callback receives this activity.
            requestHelper.post(url,new SessionIdCallback(this),new Object[]{"udid",udid,"safe_md5",safeMd5});
        }
    }

    boolean handleUdidResponse(JSONObject jo){
        boolean bRet = false;

        if(jo == null)
            return bRet;

        try{
            // getString throws when either key is absent, so such a response yields false even if
            // "ret" is true.
            String tmpUdid = jo.getString("udid");
            String tmpSafeMd5 = jo.getString("safe_md5");

            Logger.log(TAG,"dealUdidRetJson:"+tmpUdid);
            Logger.log(TAG,"dealUdidRetJson-ret:"+jo.getString("ret"));

            if(jo.getBoolean("ret")){
                // All of these must hold: "ret" is true, the udid passes StringUtil.isValid, and
                // safe_md5 is non-empty. Otherwise bRet stays false and DeviceIdThread retries.
                if(tmpUdid != null && StringUtil.isValid(tmpUdid) && tmpSafeMd5 != null && tmpSafeMd5.length() > 0){
                    kvStore.put("ibg_udid",tmpUdid,"");
                    kvStore.put("safe_md5",tmpSafeMd5,"");

	                // The temporary copies are written only when the store lacks them. They also
	                // go to DataCache, which initUdid reads back when the main keys are missing.
	                if(kvStore.getValue(getString(R.string.device_tmp_user_udid)) == null ||
			                kvStore.getValue(getString(R.string.device_tmp_user_md5)) == null){
		                // also save the udid to the memory card
		                Logger.log(TAG,"save device-tmp-udid:"+tmpUdid);

		                kvStore.put(getString(R.string.device_tmp_user_udid),tmpUdid,"");
		                kvStore.put(getString(R.string.device_tmp_user_md5),tmpSafeMd5,"");
		                DataCache cache = new DataCache(kvStore.getContext());
		                cache.put(getString(R.string.device_tmp_user_udid),tmpUdid,"");
		                cache.put(getString(R.string.device_tmp_user_md5),tmpSafeMd5,"");
	                }

                    udid = tmpUdid;
                    safeMd5 = tmpSafeMd5;
                    // On this path the call runs on DeviceIdThread, so the session request starts
                    // from the background thread.
                    requestSessionId();
                    bRet = true;
                }
            }else{
                Logger.log(TAG, "dealUdidRetJson-failed-msg:" + jo.getString("msg"));
            }
        }catch(Exception e){
            Logger.log(TAG,""+e.getLocalizedMessage());
        }

        return bRet;
    }

	public void loadDeviceIds() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		imsi = tm.getSubscriberId();
		String deviceAndroidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            // Calls the hidden SystemProperties.get(key, default) through reflection; "unknown"
            // comes back when the property is absent.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serialNum = (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (Exception e) {
            Logger.log(TAG, "" + e.getLocalizedMessage());
        }

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method[] ml = c.getMethods();
            Object[] p2={new String("ro.serialno"), new String("Unknown")};
            serialNumFallback = (String)(c.getMethod("get", String.class, String.class).invoke(c, p2));
        } catch (Exception e) {
            Logger.log(TAG, "" + e.getLocalizedMessage());
        }

        Logger.log(TAG, "imei:" + imei + ", imsi:" + imsi +" serialNum1:" + serialNum + ",serialNum2:" +serialNumFallback + "androidId:" + deviceAndroidId);

        // For example, a first read of "unknown" and a second of "ABC123" give serialNum "ABC123";
        // a first read of "XYZ" is kept as it is.
        serialNum = (serialNum != null && !serialNum.equals("unknown"))?serialNum:serialNumFallback;
	}

    protected void loadDeviceInfo(){
        // Build and device details that do not need telephony; the counters are turned into
        // strings for the request parameters.
        ibgKind = getResources().getString(R.string.ibg_kind);
        appVersion = getResources().getString(R.string.version);
        platformTag = DeviceInfo.getPlatform();
        deviceModel = DeviceInfo.getModel();
        sdkVersion = ""+DeviceInfo.getSdkVersion();
        moduleId = ""+DeviceInfo.getModule();
    }

    protected void onInitExtra(){
        ;
    }

    /**
     * With back_press_time at 2000, presses at t and t+1500 ms finish the activity and return
     * true. A press at t+2500 only shows the tip again and records the new time.
     */
    public boolean handleDoubleBackExit() {
        boolean rt = false;

        if (System.currentTimeMillis() - lastBackPressTime > getResources()
                .getInteger(R.integer.back_press_time)) {
            Toast.makeText(this,
                    getResources().getString(R.string.back_press_tips),
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            rt = true;

            finish();
        }

        return rt;
    }

    @Override
    public void onBackPressed() {
        try {
            // Any throwable from the default back handling is printed instead of crashing the
            // activity.
            super.onBackPressed();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }


    class LoginActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if(act == null)
                return;

            // A login can rewrite ibg_udid in the store, so the in-memory udid is refreshed from
            // there.
            if (act.equals(loginAction)) {
                String oldUdid = udid;
                udid = kvStore.getValue("ibg_udid");
                Logger.log(TAG, "login action-->reget:ibg_udid " + " old:"+oldUdid +" new:"+udid);
            }
        }
    }

    class DeviceIdThread extends Thread {
        public void run(){
            int cnt = 0;
            // The post-increment test passes for cnt 0 through 3, giving four attempts at most.
            // Each failed attempt is followed by a 2 s sleep, and a successful report breaks out
            // early.
            while(cnt++ <= 3){
                loadDeviceIds();
                loadDeviceInfo();
                if(reportDeviceInfo())
                    break;

                try {
					sleep(2000);
				} catch (Exception e) {

				}

                Logger.log(TAG, "forceGetIbgUdid now!");
            }
        }

    }


	public Bitmap downloadImage(String imgId) {
		Bitmap bitMap = null;
		// The URL is built and logged even for id "0", but only a real id downloads it.
		String url = "http://" + urlBuilder.getServicePath() + shopImageUrl
				+ "?id=" + imgId;
		Logger.log(TAG, "url:" + url);

		// A null or "0" id never reaches the network.
		if (imgId == null || imgId.equals("0"))
			bitMap = defaultBitmap;
		else
		{
			bitMap = new HttpImageLoader().loadBitmap(url);
		}

		// if the download failed, use the default bitmap
		if (bitMap == null) {
			bitMap = defaultBitmap;
			Logger.log(TAG, "load img from mem shop-default.jpg!");
		} else {
			Logger.log(TAG, "save img from network into sd card!");

			// A null directory means no storage to write to; the downloaded bitmap is still
			// returned.
			if (FileHelper.getInstance(this).getImgWh32Dir() == null) {
				Logger.log(TAG,
						"sd card not mount,and not save the img to sd card!");
			} else {
				try {
					// 在这时候把图片存起来
					String strShopImgPath = FileHelper.getInstance(this)
							.getImgWh32Dir() + "/" + imgId + ".jpg";
					File myCaptureFile = new File(strShopImgPath);
					FileOutputStream out;
					out = new FileOutputStream(myCaptureFile);
					// Saved as JPEG at quality 60 under <imgId>.jpg, matching the id and extension
					// that loadImage passes to findImageFile.
					bitMap.compress(Bitmap.CompressFormat.JPEG, 60, out);
					out.close();
				} catch (Exception e) {
					Logger.log(TAG, "" + ((e != null) ? e.getLocalizedMessage() : "null"));
				}
			}
		}

		return bitMap;
	}

	public Bitmap loadImage(String imgId,ImageCallback callback){
		// Invalid ids become "0", which leads to the default bitmap.
		if(imgId == null || !StringUtil.isValid(imgId)){
			imgId = "0";
		}

		File imgRef = FileHelper.getInstance(this).findImageFile(imgId,"jpg");
		Bitmap bitMap = null;
		try{
			// Order: a local file first. Then, if loading is synchronous and storage exists, a
			// blocking download. Otherwise the default bitmap, with a background download only
			// when loading is asynchronous and storage exists.
			if(imgRef != null){
				Logger.log(TAG, "load img from sd card");
				FileInputStream imgIn = new FileInputStream(imgRef);
				try {
					bitMap = BitmapFactory.decodeStream(imgIn);
				} finally {
					imgIn.close();
				}
			}else{
				// load img from network while loadImgAsync is false
				if(!loadImgAsync && FileHelper.hasExternalStorage()){
					Logger.log(TAG, "load img from network!");
					bitMap = downloadImage(imgId);
				}
				// otherwise return the default img, and load it in a thread while loadImgAsync is true
				else{
					Logger.log(TAG, "sd card not mount,and ret the default-img!");

					// Asynchronous mode without storage returns the default image and never
					// downloads.
					if(loadImgAsync){
						if(FileHelper.hasExternalStorage()){
							new ImageLoadThread(imgId,callback).start();
						}
					}
					bitMap = defaultBitmap;
				}
			}
		}catch(Exception e){
			// Any I/O or decode error leaves bitMap null, so callers can receive null.
			Logger.log(TAG,""+e.getLocalizedMessage());
		}

		return bitMap;
	}

	public Bitmap loadRoundImage(String imgId){
		Bitmap bitMap = loadImage(imgId,null);
		if(bitMap != null)
		{
			// Resized to imgWidth x imgHeight first, then corners rounded by roundPixel.
			Bitmap do_bitmap = BitmapUtil2.resize(bitMap,imgWidth,imgHeight);
			do_bitmap = BitmapUtil2.toRoundCorner(do_bitmap,roundPixel);
			return do_bitmap;
		}
		else
			return bitMap;
	}

	public Bitmap loadRoundImageWithCallback(String imgId,ImageCallback callback){
		// With loadImgAsync set, the rounded default is returned now. The callback later receives
		// the downloaded bitmap as-is, neither resized nor rounded.
		Bitmap bitMap = loadImage(imgId,callback);
		if(bitMap == null)
			return null;
		else{
			Bitmap do_bitmap = BitmapUtil2.resize(bitMap,imgWidth,imgHeight);
			do_bitmap = BitmapUtil2.toRoundCorner(do_bitmap,roundPixel);
			return do_bitmap;
		}
	}


	class ImageLoadThread extends Thread {
		ImageCallback callback = null;
		String imgId = null;

		public ImageLoadThread(String imgId, ImageCallback callback) {
			this.imgId = imgId;
			this.callback = callback;
		}

		@Override
		public void run() {
			Logger.log(TAG, "GetImgFromNetworkThread start,and load img-id:"
					+ this.imgId);
			// downloadImage falls back to defaultBitmap on failure, so "failed" is logged only
			// when that default is null too.
			Bitmap bitMap = downloadImage(this.imgId);

			String result = (bitMap == null) ? "failed" : "success";
			// Posted to uiHandler so the callback runs on the main thread rather than on this
			// worker.
			uiHandler.post(new ImageLoadedRunnable(callback, bitMap));

			Logger.log(
					TAG,
					"GetImgFromNetworkThread start,and load img-id:"
							+ this.imgId + " ret:" + result);
		}
	}

	class ImageLoadedRunnable implements Runnable {
		ImageCallback callback = null;
		Bitmap bitmap = null;

		public ImageLoadedRunnable(ImageCallback callback, Bitmap bm) {
			this.callback = callback;
			this.bitmap = bm;
		}

		@Override
		public void run() {
			// loadRoundImage passes a null callback, so in that case the result is dropped here;
			// only the file saved by downloadImage remains.
			if (callback != null) {
				callback.onImageLoaded(bitmap);
			}
		}
	}

	public JSONObject fetchShopInfo(String shopId){
		JSONObject jo = null;
		String url = urlBuilder.buildUrl(R.string.shop_info_url);
		Logger.log(TAG, "url:" + url);
		// Blocking request that sends the current session id and udid with the shop id.
		jo = HttpJsonClient2.request(url, "s_id", sessionId, "s_udid",udid, "shop_id",shopId);
		try {
			// On success the raw JSON is cached under "shop_info:<id>". A false or missing "ret",
			// or a null reply, gives null.
			if (jo != null && jo.getBoolean("ret")) {
				kvStore.put("shop_info:" + shopId, jo.toString(), "");

				return jo;
			} else {
				return null;
			}
		} catch (Exception e) {
			Logger.log(TAG, "" + ((e != null) ? e.getLocalizedMessage() : "null"));
			return null;
		}
	}

	public JSONObject getShopInfo(String shopId, boolean bSync) {
		JSONObject jo = null;

		// Three cases. Cached data is parsed and returned. With nothing cached and bSync true, the
		// call blocks on fetchShopInfo. With bSync false, null is returned and ShopInfoThread
		// fills the cache for a later call.
		if (!StringUtil.isValid(shopId)) {
			return jo;
		}

		MsgRecord doLocker = new MsgRecord();

		String shopInfo = kvStore.getValue("shop_info:" + shopId);
		if (shopInfo == null && bSync) {
			jo = fetchShopInfo(shopId);
		} else if(shopInfo != null){
			try {
				jo = new JSONObject(shopInfo);
			} catch (Exception e) {
				// Cached text that fails to parse is refetched only in synchronous mode;
				// asynchronous mode falls through to the background thread.
				if (bSync)
					jo = fetchShopInfo(shopId);
			}
		}

		if (jo == null && !bSync)
			new ShopInfoThread(shopId).start();

		return jo;
	}

	/**
	 * Stores the shop info and returns the store's result.
	 */
	public boolean saveShopInfo(String shopId, String shopInfo) {

		return kvStore.put("shop_info:" + shopId, shopInfo, "");
	}

	class ShopInfoThread extends Thread {
		String shopId = null;

		ShopInfoThread(String shopId) {
			this.shopId = shopId;
		}

		@Override
		public void run() {
			// fetchShopInfo has already stored the JSON on success; saveShopInfo writes the same
			// string under the same key again.
			JSONObject retJson = fetchShopInfo(shopId);
			Logger.log(TAG, "into GetShopInfoThread-run! ret-json:" + retJson);

			if (retJson != null) {
				saveShopInfo(shopId, retJson.toString());
			}
		}
	}

	void setDialogShowing(DialogInterface dlg,boolean bShow)
	{
		try {
			// Writes the private mShowing field declared on the dialog class's direct superclass
			// by reflection. When that class does not declare the field, the exception is caught
			// and only the stack trace is printed.
			Field field = dlg.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dlg, bShow); // 将mShowing变量设为bShow的值
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void registerNotifyReceiver(){
		Logger.log(TAG, "into bindNotifyBroadcastReceiver!");
		// Registers only when the launching intent has user_start set to false; an absent extra
		// defaults to true, so no registration happens. unregisterNotifyReceiver checks the same
		// condition so the two calls stay paired.
		if (!getIntent().getBooleanExtra("user_start", true)) {
			View view = findViewById(R.id.title_area);
			// The title area is used only when it really is a TitleLayout; otherwise titleLayout
			// stays null and the receiver skips it.
			titleLayout = (view instanceof TitleLayout) ? (TitleLayout) view:null;
			tabLayout = (TabColorLayout)findViewById(R.id.tab);
			IntentFilter newsIntentFilter = new IntentFilter("notify-center:action");
			registerReceiver(notifyReceiver, newsIntentFilter);
		}
	}

	void unregisterNotifyReceiver(){
		Logger.log(TAG, "into unbindNotifyBroadcastReceiver!");
		if (!getIntent().getBooleanExtra("user_start", true)) {
			unregisterReceiver(notifyReceiver);
		}
	}

	class NewsNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log(TAG, "newsNotifyReceiver-onReceive:"
					+ AppState.notifyCenter);

			// Both bars are refreshed only when the shared notify center exists and reports unread
			// items.
			if (AppState.notifyCenter != null && AppState.notifyCenter.hasUnreadCount()) {
				if (titleLayout != null) {
					titleLayout.refreshNotify();
				}

				if (tabLayout != null) {
					tabLayout.refreshNotify();
				}
			}
		}
	}
}
