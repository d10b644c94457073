package selnotia.circle;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.Validator;
import selnotia.log.Validator2;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleLayout;

import org.json.JSONObject;

public class MyCardActivity extends SelnotiaBaseActivity {
	
	public static String logTag = "MyCardActivity-TAG";
	
	EditText nameInput;
	EditText phoneInput;
	EditText shortNumInput;
	EditText qqInput;
	EditText emailInput;
	EditText homeAddrInput;
	EditText descInput;
	
	String name = null,
			phone = null,
			shortNum = null,
			qq = null,
			email = null,
			homeAddr = null,
			desc = null;
	
	View saveButton = null;
	
	
	boolean userStart = false;
	
	TitleLayout titleLayout = null;
	
	
	View.OnClickListener refreshListener = new RefreshButtonClickListener(this);
	
	final Handler handler = new Handler();
	final Runnable cardResultTask = new CardResultRunnable(this);
	
	boolean refreshing = false;
	JSONObject cardJson = null;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if they are
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_card);

		Intent intent = getIntent();
		
		// The "user_start" extra defaults to false, so the white background below is applied only
		// when the caller sets it to true.
		userStart = intent.getBooleanExtra("user_start", false);
		
		if( userStart == true ){
			findViewById(R.id.bg_area).setBackgroundResource(R.drawable.white);
		}
		
		setupTitle();
		bindViews();
		
		// The cached card fills the inputs straight away, before the network request is sent; a
		// successful reply later overwrites them through onCardLoaded and fillCard.
		loadCachedCard();
		fetchCard();
		
		// The boolean result is ignored here; validateLogin is called for its side effects of
		// assigning udid and showing the login dialog when the check fails.
		validateLogin();
	}
	
	void setupTitle(){
		titleLayout = (TitleLayout)findViewById(R.id.title_area);
		titleLayout.setTitle("我的名片");
		titleLayout.setRefreshListener(refreshListener);
		titleLayout.showButtons(true, false, true);
	}
	
	void bindViews(){
		
		nameInput = (EditText)findViewById(R.id.name);
		phoneInput = (EditText)findViewById(R.id.phone);
		shortNumInput = (EditText)findViewById(R.id.short_num);
		
		qqInput = (EditText)findViewById(R.id.qq);
		emailInput = (EditText)findViewById(R.id.email);
		homeAddrInput = (EditText)findViewById(R.id.home_addr);
		
		descInput = (EditText)findViewById(R.id.desc);
		
		saveButton = findViewById(R.id.save_mycard);
		saveButton.setOnClickListener(new SaveCardClickListener(this));
	}
	
	boolean validateLogin(){
		// Login is accepted only when the stored "login_phone" value equals the stored "ibg_udid"
		// value. A null "login_phone" always fails. udid is assigned here as a side effect, and
		// the cache key and request parameters use it.
		String loginPhone = kvStore.getValue("login_phone");
		// 登陆判定
        udid = kvStore.getValue("ibg_udid");
        
        Logger.log(logTag, "udid:"+loginPhone+" ibg_udid:"+udid);
        
        if( loginPhone != null && loginPhone.equals(udid) )
        	return true;
        
        else
		{
		
        	
			MessageDialog dialog = MessageDialog.create(this);
			dialog.setTitle("请先登录帐号");
			dialog.setMessage(getResources().getString(R.string.not_login_info2));
			// The dialog has a single button with id 1; LoginClickListener handles its click.
			dialog.addButton( "确定", 1, new LoginClickListener(this));
			
			dialog.show();
			
			return false;
		}
	}
	
	void loadCachedCard(){
		
		// This key must match the one written in onCardLoaded so that a saved server reply can be
		// read back here on the next launch.
		String cacheKey = "mycard_info:"+udid;
		String jstr = kvStore.getValue(cacheKey);
		if( jstr == null )
			return ;
		try{
			
			JSONObject jo = new JSONObject(jstr);
			fillCard(jo);
			
		}catch(Exception ee){
			Logger.log(logTag, ""+ee.getLocalizedMessage());
		}
	}
	
	/**
	 * Copies the seven card fields from a JSON object into the String fields and then into the
	 * text boxes. A null object leaves both the fields and the inputs untouched.
	 */
	void fillCard(JSONObject jo){
		
		if( jo == null )
			return ;
		
		// getString throws when a key is missing, which stops the copying at that key. For
		// example, JSON without "qq" updates name, phone and shortNum, but qq, email, homeAddr and
		// desc keep their previous values.
		try {
			name = jo.getString("name");
			phone = jo.getString("phone");
			shortNum = jo.getString("short_num");
			qq = jo.getString("qq");
			email = jo.getString("email");
			homeAddr = jo.getString("home_addr");
			desc = jo.getString("desc");

		} catch (Exception ee) {
			Logger.log(logTag, "" + ee.getLocalizedMessage());
		}
		
		// Any field that is still null becomes "", so the text boxes never receive a null value
		// from these fields.
		name = name == null ? "" : name; 
		phone = phone == null ? "" : phone; 
		shortNum = shortNum == null ? "" : shortNum; 
		qq = qq == null ? "" : qq; 
		email = email == null ? "" : email;  
		homeAddr = homeAddr == null ? "" : homeAddr; 
		desc = desc == null ? "" : desc; 
		
		nameInput.setText(""+name);
		phoneInput.setText(""+phone);
		shortNumInput.setText(""+shortNum);
		qqInput.setText(""+qq);
		emailInput.setText(""+email);
		homeAddrInput.setText(""+homeAddr);
		descInput.setText(""+desc);
		
	}
	
	boolean validateInput(){
		
		// The inputs are read into the shared fields before any check runs, so saveCard sends
		// these values once every check passes.
		name = nameInput.getText().toString();
		phone = phoneInput.getText().toString();
		qq = qqInput.getText().toString();
		shortNum = shortNumInput.getText().toString();
		email = emailInput.getText().toString();
		homeAddr = homeAddrInput.getText().toString();
		desc = descInput.getText().toString();
		
		// The checks run in order and stop at the first failure, showing only that one dialog. A
		// one-character name such as "A" is rejected here, before the upper length check runs.
		if( name == null || name.length() < 2 ){
			new AlertDialog.Builder(this)
            .setTitle("输入的名字过短")
            .setMessage("需为2个字符以上！")
            .setPositiveButton("确定", null)
            .create()
            .show();
			
			return false;
		}
		    
		if( !Validator2.checkNameLength(name) ){
			new AlertDialog.Builder(this)
            .setTitle("输入的名字过长")
            .setMessage("需为32字符以内！")
            .setPositiveButton("确定", null)
            .create()
            .show();
			
			return false;
		}
		
		if( phone == null || phone.equals("" ) ){
			new AlertDialog.Builder(this)
            .setTitle("手机号码不能为空")
            .setMessage("请重新输入，手机号码为11位数字")
            .setPositiveButton("确定", null)
            .create()
            .show();
			
			return false;
		}
		
		if( !Validator.isPhone(phone) ){
			new AlertDialog.Builder(this)
            .setTitle("手机号码格式不正确")
            .setMessage("请重新输入，手机号码为11位数字")
            .setPositiveButton("确定", null)
            .create()
            .show();
			
			return false;
		}
		
		// The short number is optional. An empty entry becomes null and skips the format check, so
		// only a non-empty value goes to isValidShortNum.
		if( shortNum != null && shortNum.equals("") )
			shortNum = null;
		
		if( shortNum != null && shortNum.length() > 0 ){
			if( !Validator2.isValidShortNum(shortNum) ){
				new AlertDialog.Builder(this)
	            .setTitle("短号格式不正确")
	            .setMessage("请重新输入，应该为3-12位数字！")
	            .setPositiveButton("确定", null)
	            .create()
	            .show();
				
				return false;
			}
		}
		
		// No emptiness check comes before this call, so an empty QQ entry goes straight to
		// isValidQq.
		if( !Validator2.isValidQq(qq) ){
			new AlertDialog.Builder(this)
            .setTitle("QQ号码格式不正确")
            .setMessage("请重新输入，应该为5位以上的整数！")
            .setPositiveButton("确定", null)
            .create()
            .show();
			
			return false;
		}
		
		if( email == null || email.equals("")){
			new AlertDialog.Builder(this)
            .setTitle("电子邮箱不能为空")
            .setMessage("请重新输入，格式为：XX@YY.ZZ")
            .setPositiveButton("确定", null)
            .create()
            .show();
			
			return false;
		}
		
		if( !Validator2.isValidEmail(email) ){
			new AlertDialog.Builder(this)
            .setTitle("输入的邮箱格式不正确")
            .setMessage("请重新输入，格式为：XX@YY.ZZ")
            .setPositiveButton("确定", null)
            .create()
            .show();
			
			return false;
		}
		
		if( homeAddr == null || homeAddr.equals("") ){
			new AlertDialog.Builder(this)
            .setTitle("家乡不能为空")
            .setMessage("请重新输入您的家乡地址！")
            .setPositiveButton("确定", null)
            .create()
            .show();
			
			return false;
		}
		
		if( !Validator2.checkAddressLength(homeAddr) ){
			new AlertDialog.Builder(this)
            .setTitle("家乡地址输入过长")
            .setMessage("地址长度限制在128个字符以内，请重新输入！")
            .setPositiveButton("确定", null)
            .create()
            .show();
			
			return false;
		}
		
		// An empty description fails on the length test, so the description is required like the
		// name, phone, email and home address.
		if( desc == null || desc.length() <= 0 || desc.equals("")){
			new AlertDialog.Builder(this)
            .setTitle("个人介绍不能为空")
            .setMessage("别害羞，介绍一下自己！")
            .setPositiveButton("确定", null)
            .create()
            .show();
			
			return false;
		}
		
		return true;
	}
	
	void onCardLoaded(){
		
		JSONObject jo = this.cardJson;
		
		try{
			
			// A null reply or a reply whose "ret" is false shows a failure toast. The server's
			// "msg" is appended only when a reply exists. A reply missing "ret" makes getBoolean
			// throw, which is logged with no toast.
			if( jo == null || !jo.getBoolean("ret") ){
				Toast.makeText(this, "无法获取我的名片信息！" + (jo != null ? "原因：" + jo.getString("msg") :""), Toast.LENGTH_SHORT).show();
			}
			else{
				
				String cacheKey = "mycard_info:"+udid;
				// Only successful replies are cached, under the same key that loadCachedCard
				// reads.
				kvStore.put(cacheKey, jo.toString(), "");
				
				fillCard(jo);
			}
			
		}catch(Exception ee){
			Logger.log(logTag, ""+ee.getLocalizedMessage());
		}
	}
	
	public void fetchCard(){
		
		// The refreshing flag stops a second fetch from being sent while one is already pending,
		// whether it comes from onCreate or the refresh button.
		if( refreshing )
			return ;
		
		refreshing = true;
		
		// Request parameters are passed as a flat array of alternating names and values.
		new HttpAsyncClient(this.kvStore).postByResource(
				R.string.query_card_info_url,
				new CardResponseListener(this),
				new Object[]{ "uid", udid} );
	}
	
	
	//////////// save card /////////////
	
	boolean saving = false;
	JSONObject saveJson = null;
	
	public void saveCard(){
		
		// The login check comes first, and the || stops after it, so inputs are not validated
		// while the user is logged out.
		if( !validateLogin() || !validateInput() )
			return ;
		
		// The saving flag is checked after validation, so invalid input still shows its dialog
		// even while an earlier save request is pending.
		if( saving )
			return ;
		
		saving = true;
		
		// An empty short number is sent as null rather than "".
		if( shortNum != null && shortNum.length() == 0 )
			shortNum = null;
		
		new HttpAsyncClient(this.kvStore).postByResource(
				R.string.save_card_info_url,
				new SaveCardCallback(this),
				new Object[]{ 
						"uid", udid,
						"name", name,
						"qq", qq,
						"phone", phone,
						"short_num", shortNum,
						"email", email,
						"home_addr", homeAddr,
						"desc", desc
						} );
	}
	
	void onSaveResult(){
		
		JSONObject jo = this.saveJson;
		
		try{
			
			// Failure handling matches onCardLoaded: a toast with the server's "msg" when a reply
			// exists, and a logged exception when "ret" is missing.
			if( jo == null || !jo.getBoolean("ret") ){
				Toast.makeText(this, "保存名片失败！" + (jo != null ? "原因：" + jo.getString("msg") :""), Toast.LENGTH_SHORT).show();
			}
			else{
				
				Toast.makeText(this, "保存名片成功！" , Toast.LENGTH_SHORT).show();
				
				// On success the activity returns RESULT_OK with the intent that started it, then
				// closes itself.
				setResult(RESULT_OK, getIntent());
				finish();
			}
			
		}catch(Exception ee){
			Logger.log(logTag, ""+ee.getLocalizedMessage());
		}
	}
}
