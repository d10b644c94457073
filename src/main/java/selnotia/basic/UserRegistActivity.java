/*
 * A registration screen that reads a phone number, name and two password fields, checks them, and
 * posts them to the registration URL through HttpAsyncClient along with device identifiers and the
 * latest known location. On success it writes the new login state to PrefStore and AppPreferences,
 * sends three refresh broadcasts and closes. The JSON replies are held in the registResult and
 * loginResult fields, which showRegistResult and handleRegistSuccess read. The submitting flag
 * stops a second post once one has started, and loadGpsLocation fills the coordinate fields just
 * before the request is built.
 */
package selnotia.basic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.prefs.AppPreferences;

import selnotia.global.SelnotiaApplication;
import selnotia.koudaits.R;
import selnotia.log.HashUtil;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.Validator;
import selnotia.net.HttpAsyncClient;
import selnotia.pindao.PindaoPrefs;
import selnotia.store.PrefStore;
import selnotia.widget.TitleLayout;

import org.json.JSONObject;

public class UserRegistActivity extends SelnotiaBaseActivity {
    public static String logTag = "PhoneUserLoginActivity-TAG" ;
    /**
     * Static, so it is shared by every instance of this screen in the process; loadGpsLocation
     * sets it the first time it falls back to stored coordinates.
     */
    static boolean hasLoggedLocation = false ;

    TextView phoneView = null ;
    TextView nameView = null ; 
    TextView pwd1View = null ; 
    TextView pwd2View = null ; 

    PrefStore userStore = null ;
    Intent launchIntent = null ; 
    View registButton = null ; 
    View spareView = null ; 
    View emptyView = null ; 
    View loadingView = null ; 
    TextView loadingTextView = null ; 
    View loadResultView = null ;
    TextView retInfoView = null ;
    View refreshView = null ; 
    PindaoPrefs channelInfo = null ; 
    TitleLayout titleLayout = null ; 

    String phone ;
    String userName ; 
    String password ;
    String confirmPassword ;

    String ibgUdid = null ; 

    /**
     * Set to true once a request is posted; submitRegist refuses to post again while it is true.
     */
    boolean submitting = false ;
    String safeMd52;

    String sessionId2 ; 

    /**
     * Reply inspected by showRegistResult; null or a missing "ret" key counts as failure.
     */
    JSONObject registResult = null ; 
    /**
     * Reply inspected by handleRegistSuccess; it must be non-null with "ret" true before any login
     * state is written.
     */
    JSONObject loginResult = null ; 

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, which
     * is the main thread.
     */
    final Handler handler = new Handler () ;
    
    final Runnable refreshRunnable = new RegistResultRunnable(this);
    final Runnable dismissRunnable = new DelayedDismissRunnable(this);
    
    /**
     * A coordinate pair of 0.0, 0.0 means no fix; loadGpsLocation then uses the stored values
     * instead.
     */
    double gpsLng = 0.0 ; 
    double gpsLat = 0.0 ; 
	String locAddr = null ; 

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState) ;
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView (R.layout.user_regist2);

        userStore = new PrefStore (this);
        launchIntent = this.getIntent() ; 
        // Must follow setContentView because findViewById returns null until the layout is
        // inflated.
        initViews() ;
        initTitle() ;
        loadDeviceIds();
        loadDeviceInfo() ;

        // DelayedInitTask runs 100 ms later on the main thread, after onCreate has returned.
        new Handler().postDelayed (new DelayedInitTask(this), 100);
    }
    
    void initTitle(){
		 titleLayout = (TitleLayout)findViewById(R.id.title_area);
         titleLayout.setTitle("注册");
         titleLayout.setRefreshListener(new TitleRefreshListener(this)) ;
         titleLayout.showButtons(true, false, true) ;
	}
    
    void initViews() {
        phoneView = (TextView)findViewById(R.id.phone) ;
        nameView = (TextView)findViewById(R.id.name) ;
        pwd1View = (TextView)findViewById(R.id.pwd1) ;
        pwd2View = (TextView)findViewById(R.id.pwd2) ;
        registButton = findViewById(R.id.regist_btn) ;
        registButton.setOnClickListener(new RegistClickListener(this));

        loadingView = findViewById(R.id.loading) ; 
        loadingTextView = (TextView) findViewById (R.id.loadText) ; 
        loadResultView = findViewById(R.id.load_result);
        retInfoView = (TextView)findViewById(R.id.ret_info);
        refreshView = findViewById(R.id.refresh);
        refreshView.setOnClickListener(new RetryClickListener(this)) ;
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast shows. For example, a
     * valid phone and name with passwords "abc123" and "abc124" (both valid format) reach the
     * mismatch branch. Returns true only when all four checks pass.
     */
    boolean validateInput(){
        boolean ret = false ; 
        if (phone ==null || !Validator.isPhone(phone)){
            Toast.makeText(this, "手机号码格式错误！",Toast.LENGTH_SHORT).show();
        }else if (!Validator.isValidName(userName)){
            Toast.makeText(this, "名称格式错误！",Toast.LENGTH_SHORT).show();
        }else if (!Validator.isValidPassword(password) || !Validator.isValidPassword(confirmPassword)){
            Toast.makeText(this, "密码格式错误！",Toast.LENGTH_SHORT).show();
        }else if (!password.equals(confirmPassword)){
            Toast.makeText(this, "两次密码输入不一致！",Toast.LENGTH_SHORT).show();
        }else{
            ret = true ;
        }
        
        return  ret ;
    }

    /**
     * Does nothing for a null reply. If session_id is missing, getString throws after the earlier
     * puts are done; the exception is only logged at debug level.
     */
    void saveLoginInfo(JSONObject loginRet){
        if (loginRet != null){
        try {
            userStore.put("user-name", userName, "");
            userStore.put("user-phone", phone, "") ;
            userStore.put("user-pwd", password, "") ;
            userStore.put("login_phone", udid, "") ;
            userStore.put("ibg_udid", ibgUdid, "") ;
            userStore.put("safe_md5", safeMd5, "") ;
            userStore.put("session_id", loginRet.getString("session_id"),"");
        }catch(Exception e){
            Logger.debug(logTag, ""+(e!=null ? e.getLocalizedMessage():"null")) ;
        }
        }
    }

    /**
     * On "ret" true, the server's session_id is kept in sessionId2 and the error panel is hidden.
     * A false flag, null reply or JSON exception all show the same failure text.
     */
    void showRegistResult(){
        JSONObject r = registResult ; 
        try {
            if (r != null && r.getBoolean("ret")){
                sessionId2 = r.getString("session_id") ; 
                loadResultView.setVisibility(View.GONE);
            }else{
                retInfoView.setText("注册失败！原因：生成用户ID失败");
                loadResultView.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();

            retInfoView.setText("注册失败！原因：生成用户ID失败");
            loadResultView.setVisibility(View.VISIBLE);
        }
    }

    void submitRegist(){
        phone = phoneView.getText().toString();
        userName = nameView.getText().toString();
        password = pwd1View.getText().toString();
        confirmPassword = pwd2View.getText().toString();

        // Phone and name are trimmed, but the passwords are kept exactly as typed, so spaces in
        // them count.
        phone = (phone!=null ? phone.trim() : phone);
        userName = (userName!=null ? userName.trim() : userName);

        // Validation runs before the in-flight check, so tapping again during a request still
        // shows format toasts but never posts twice.
        if(!validateInput() || submitting){ return ;}
        
        submitting = true;

        loadingView.setVisibility(View.VISIBLE);
        // Hides any error panel from an earlier attempt while the spinner is shown.
        loadResultView.setVisibility(View.GONE);

        // Refreshes gpsLng, gpsLat and locAddr so the parameters below carry the latest values.
        this.loadGpsLocation() ; 
        HttpAsyncClient httpClient = new HttpAsyncClient (this.kvStore);
        String registUrl = urlBuilder.buildUrl(R.string.regist_auto_url) ;
        // cbKey2 is the current time in milliseconds as text, and cbKey1 hashes the cb_key
        // resource with it appended. For example, a time of 12345 gives cbKey2 "12345" and cbKey1
        // = HashUtil.hash(cb_key + "12345").
        String cbKey2 =  "" + System.currentTimeMillis()   ;
        String cbKey1 = HashUtil.hash(this.getString(R.string.cb_key) + cbKey2)  ;

        // The parameters are a flat array of alternating names and values; RegistResponseCallback
        // receives the reply.
        httpClient.post(registUrl, new RegistResponseCallback(this) , new Object[]{
            "phone",phone , "user_name",userName, "pwd",password ,
            "action","regist_huaxo",
            "cb_key1", cbKey1,"cb_key2",cbKey2,"from", this.getString(R.string.cb_from) ,
            "gps_lng", gpsLng, "gps_lat",gpsLat ,"addr",  locAddr ,
            "imei",imei,"imsi",imsi,"serial_num",serialNum,"mac",macAddress,"android_id",androidId,
            "ibg_kind",ibgKind,"ibg_ver", appVersion,"m",platformTag,"model", deviceModel,
            "sdk_ver",sdkVersion, "module", moduleId
        }) ; 
    }

    void handleRegistSuccess() {
        JSONObject jsonRet = loginResult;

        try {
            // Every write below happens only for a non-null reply whose "ret" is true.
            if (jsonRet != null && jsonRet.getBoolean("ret")){
                saveLoginInfo(jsonRet);
    
                Intent intent = new Intent();
                intent.putExtra("login_success", true);
                intent.putExtra("regist_success", true);
                setResult(0, intent);
                boolean bRet = false ;
                boolean bRet2 = false ;
                boolean bRet3 = false ;
                this.userStore.put("user-name", userName, "") ;
                // put reports success as a boolean; a false result is retried once, and the
                // outcome is logged below.
                bRet = this.userStore.put("user-phone", phone, "") ;
                if(!bRet){
                    bRet = this.userStore.put("user-phone", phone, "") ;
                } 
                // Resets the avatar id to "0" for the new account.
                this.userStore.remove("user-img-id");
                this.userStore.put("user-img-id", "0", "") ;

                // The server's phone_uid is stored as both ibg_udid and login_phone. A missing key
                // throws into the outer catch, which shows the busy message, and any entries
                // already stored stay written.
                bRet2 = this.userStore.put("ibg_udid", jsonRet.getString("phone_uid"),"") ;
                if(!bRet2){
                    bRet2 = this.userStore.put("ibg_udid", jsonRet.getString("phone_uid"),"") ;
                }
                this.userStore.put("session_id", jsonRet.getString("session_id"),"");

                bRet3 = this.userStore.put("login_phone", jsonRet.getString("phone_uid"),"") ;
                if(!bRet3){
                    bRet3 = this.userStore.put("login_phone", jsonRet.getString("phone_uid"),"") ;
                }
                // com.eltevio.dgc 的页面和 UserMsgActivity 从 AppPreferences 读登录信息
                AppPreferences prefs = AppPreferences.getInstance();
                prefs.setUdid(jsonRet.getString("phone_uid"));
                prefs.setSessionId(jsonRet.getString("session_id"));
                prefs.setUserName(userName);
                prefs.setPhoneNum(phone);
                prefs.setUserImgId("0");
                Toast.makeText(this,"注册成功！",Toast.LENGTH_LONG).show();
                Logger.info(logTag,"save login-status,bRet1:"+bRet+" , bRet2="+bRet2+" , bRet3"+bRet3
                +" ibg_udid:"+this.kvStore.getValue("ibg_udid")+" result-uid:"+jsonRet.getString("phone_uid")+" binded:"+(jsonRet.has("binded") ? jsonRet.getBoolean("binded"):"null"));

                //--缓存用户登录信息
                try{
                    // Adds the local name, phone and default image id to the reply before caching
                    // it as JSON text. A failure here is only printed and does not stop the
                    // broadcasts or finish.
                    jsonRet.put("name",userName);
                    jsonRet.put("phone",phone);
                    jsonRet.put("img_id", "0");
                    this.userStore.put("user_home_user_info_json", jsonRet.toString(),"");
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Three broadcasts follow; their action names come from string resources, and two
                // of them carry op=refresh.
                Intent refIntent = new Intent(this.getString(R.string.pindao_list_need_refresh));
                refIntent.putExtra("op", "refresh");
                this.sendBroadcast(refIntent);
                
                this.sendBroadcast(new Intent(this.getString(R.string.user_login_status_action)));
                
                Intent refIntent3 = new Intent(this.getString(R.string.user_friends_view_action));
                refIntent3.putExtra("op", "refresh");
                this.sendBroadcast(refIntent3);

                this.finish();
            }else{
                // A null reply gives the busy reason, otherwise the server's "msg" is shown. If
                // "msg" is missing, getString throws and the outer catch shows the busy text.
                String reason = "原因：系统繁忙";
                if (jsonRet != null){
                    reason = "原因：" + jsonRet.getString("msg") ; 
                }
                retInfoView.setText("注册失败！" + reason);
                loadResultView.setVisibility(View.VISIBLE);
            }
        }catch(Exception e) {
            e.printStackTrace();
            retInfoView.setText("注册失败！原因：系统繁忙");
            loadResultView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Each value is read in its own try block, so a missing or non-Double entry (a null unboxing
     * or a bad cast) leaves that field at its previous value and is only logged.
     */
    void loadGpsLocation(){
    	SelnotiaApplication ibgApp =(SelnotiaApplication) this.getApplication() ;
     
        try{
        	gpsLng = ((Double)ibgApp.getValue("gps_lng")).doubleValue() ; 
        }catch(Exception e){
        	Logger.debug(logTag, ""+(e !=null ? e.getLocalizedMessage():"null")) ;
        }

        try{
        	gpsLat = ((Double)ibgApp.getValue("gps_lat")).doubleValue() ; 
        }catch(Exception e){
        	Logger.debug(logTag, ""+(e !=null ? e.getLocalizedMessage():"null")) ;
        }

        try{
        	locAddr = (String)ibgApp.getValue("loc_addr") ;
        }catch(Exception e){
        	Logger.debug(logTag, ""+(e !=null ? e.getLocalizedMessage():"null")) ;
        }

        // 没有当前定位时，取上次保存的定位信息
        if((Math.abs(gpsLng) + Math.abs(gpsLat)) < 0.1 ){
        	Logger.debug(logTag,"from the selnotiaDb  get last gps_info!") ;
        	
        	String storedLng = this.kvStore.getValue("gps_lng") ;
        	String storedLat = this.kvStore.getValue("gps_lat") ;
        	// Non-numeric stored text parses as 0.0 instead of throwing.
        	double lng = (StringUtil.isNumeric(storedLng) ? Double.parseDouble(storedLng) : 0.0);
	        double lat = (StringUtil.isNumeric(storedLat) ? Double.parseDouble(storedLat) : 0.0);
	        // The address is replaced from kvStore even when the stored coordinates are null and
	        // the coordinates are left unchanged.
	        locAddr = this.kvStore.getValue("loc_addr") ;
	        if ( storedLng != null && storedLat != null){
        	    gpsLng = lng ;
        	    gpsLat = lat ;
        	    // A null address, the literal text "null", or anything shorter than 3 characters
        	    // becomes the unknown-place label.
        	    locAddr = ((locAddr ==null || locAddr.equals("null") || locAddr.length() < 3) ? "未知地点" : locAddr);
            	String locStr2 =  locAddr + "(" + StringUtil.formatDouble(lng,2) +"," +StringUtil.formatDouble(lat,2)+")" ;
	            if (!hasLoggedLocation){
                	hasLoggedLocation = true ;
                }
        	}
        }
        
    	String locStr =  ((locAddr ==null || locAddr.equals("null") || locAddr.length() < 3) ? "未知地点" : locAddr)
    	        + "(" + StringUtil.formatDouble(gpsLng,3) +"," +StringUtil.formatDouble(gpsLat,3)+")" ;
    }
}
