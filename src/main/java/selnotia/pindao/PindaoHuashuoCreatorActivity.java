/*
 * Screen for creating a channel: the user uploads an icon through a dialog, types a name and a
 * description, can attach audio and ticks status boxes. The create button calls submitCreate,
 * which validates the input, turns the ticked boxes into a bit mask and posts everything with
 * HttpAsyncClient. handleCreateResult reads the reply from the createResult field, not from a
 * parameter, so that field must be set before it runs. On success it caches a new channel record,
 * broadcasts a list refresh and opens the card list for the new id. The icon id and audio info
 * survive recreation through onSaveInstanceState and are restored in onActivityResult.
 */
package selnotia.pindao;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.AudioTextRecord;
import selnotia.widget.CSShareLayout;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class PindaoHuashuoCreatorActivity extends SelnotiaBaseActivity implements CSShareLayout.PortalInfoProvider {
	
	public String logTag = "PindaoHuashuoCreatorActivity-TAG";
	
	ImageView logoView = null;
	
	EditText nameInput = null;
	EditText descInput;
	
	AudioTextRecord audioRecord = null;
	
	View createButton = null;
	
	/**
	 * Parallel arrays: index i links a checkbox id, its CheckBox, its checked state and its bit
	 * value.
	 */
	int[] statusIds = {
			R.id.nm_status, 
			R.id.img_status, 
			R.id.audio_status };
	
	CheckBox[] statusChecks = new CheckBox[statusIds.length];
	boolean[] statusChecked = new boolean[statusIds.length];	
	/**
	 * Bit values are ORed in submitCreate; for example, ticking the first and third boxes gives 1
	 * | 4 = 5.
	 */
	int[] statusFlags = {1, 2, 4};
	
	/**
	 * "0" or null means no icon has been uploaded yet; validateInput and loadLogo both treat it as
	 * missing.
	 */
	String imageId = "0";
	String nameText = null;
	String descText = null;
	/**
	 * Nothing in this class assigns these after initialization, so they are posted as 0.0, 0.0 and
	 * null.
	 */
	double longitude = 0.0;
	double latitude = 0.0;
	String locationAddress = null;
	
	Drawable defaultIcon = null;
    CutImageLoader imageLoader = null;
    	
	LinearLayout loadingLayout = null;
	TextView loadingText = null;
	
	View resultLayout = null;
	TextView resultText = null;
	View refreshButton = null;
	
	PindaoInfoParser pindaoHelper = null;
	PindaoInfoCacher pindaoStore = null;
    
    Bundle savedState = null;
	
    TitleLayout titleLayout = null;
		
    /**
     * Set once validation passes; while it is true, submitCreate returns at once, so repeated taps
     * send only one request.
     */
    boolean submitting = false;
	JSONObject createResult = null;
	
	final Handler handler = new Handler();
	final Runnable resultRunnable = new CreatorRunnable(this);
	
	@Override
	public PortalInfo getPortalInfo() {
		// The share action gets its page info from the current title text.
		return InnerPage.buildItem(titleLayout.getTitle());
	} // public PortalInfo getPortalInfo() 
	
	/**
	 * Key of the nested bundle written by onSaveInstanceState and read back in onActivityResult.
	 */
	String stateKey = "huashuo.pindao.creator";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.pindao_huashuo_creator);
        
        // Kept so that onActivityResult can restore the icon and audio ids after the activity is
        // recreated.
        savedState = savedInstanceState;
        
        // Images are cut to 200x200, and the same loader is handed to the channel cache.
        imageLoader = new CutImageLoader(this, 200, 200);
        defaultIcon = getResources().getDrawable(R.drawable.shop_service_g_1);
        
        pindaoStore = new PindaoInfoCacher(this, kvStore, imageLoader, false, null, null);
        pindaoHelper = new PindaoInfoParser(this);
        
        // checkLogin runs last and its result is ignored, so the form is built even when the login
        // dialog appears.
        initTitle();
        initViews();
        checkLogin();        
    } // public void onCreate(Bundle savedInstanceState)

	void initTitle() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("创建话说频道");
		titleLayout.setShareListener(this);
		titleLayout.showButtons(true, true, true);
		titleLayout.setRefreshListener(new CreatorRefreshListener(this));
	} // void initTitle()
	
	void initViews() {
		
		logoView = (ImageView)findViewById(R.id.logo);
		
		nameInput = (EditText)findViewById(R.id.name);
		descInput = (EditText)findViewById(R.id.desc);
		
		audioRecord = (AudioTextRecord)findViewById(R.id.text_record);
		// Uses udid as it stands at this point; checkLogin assigns it afterwards.
		audioRecord.setInitInfo(new AudioTextRecord.InitInfo(udid, "huashuo_pindao_creator", false, true));
		
		logoView.setOnClickListener(new LogoClickListener(this));
		
    	createButton = findViewById(R.id.create);
        createButton.setOnClickListener(new CreateClickListener(this));
		
		// Each box starts unchecked and gets a listener that carries its own index, so it can
		// update the matching slot.
		for(int i = 0 ; i < statusIds.length; i++) {
			statusChecks[i] = (CheckBox)findViewById(statusIds[i]);
			statusChecks[i].setChecked(false);
			statusChecks[i].setVisibility(View.VISIBLE);
			
			statusChecks[i].setOnCheckedChangeListener(new StatusCheckListener(this, i));
		}//for(int i = 0 ; i < statusIds.length; i++)
		

		loadingLayout = (LinearLayout)findViewById(R.id.loading);
		loadingText = (TextView) findViewById(R.id.loadText);
		
		resultLayout = findViewById(R.id.load_result);
		resultText = (TextView) findViewById(R.id.ret_info);		
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new CreateRetryListener(this));
	} // void initViews()
	

	/**
	 * The do/while(false) lets each failed check show its dialog and break, so only the first
	 * problem is reported. For example, a one-letter name shows the name dialog even if the
	 * description is also short.
	 */
	boolean validateInput() {
		
		boolean ret = false;
		
		// Stored in fields because they are posted later and reused by handleCreateResult on
		// success.
		nameText = nameInput.getText().toString();
		descText = descInput.getText().toString();
		
		do { 			
			if(imageId == null || imageId.equals("0")) {
				new AlertDialog.Builder(this)
				.setMessage("图标不能为空，请点击“图标”上传")
				.setNegativeButton("重新上传", null)
				.create().show();
				break;
			}
			
			if(nameText == null || nameText.length() < 2) {
				new AlertDialog.Builder(this)
				.setMessage("错误的名称，须为2个字以上")
				.setNegativeButton("重新输入", null)
				.create().show();
				break;
			}
			
			if(descText == null || descText.length() < 10) {
				new AlertDialog.Builder(this)
				.setMessage("错误的文字介绍，须为10个字以上")
				.setNegativeButton("重新输入", null)
				.create().show();
				break;
			}
			
			ret = true;
			
		} while(false); // do 
		
		return ret;
		
	} // boolean validateInput()
	
	
	void submitCreate() {
		if(submitting){
			return;
		}
		
		// A failed validation leaves submitting false, so the user can correct the input and tap
		// again.
		if(validateInput()) {
			submitting = true;
		}else {
			return;
		}
		
		// The spinner shows and any earlier failure message is hidden while the request is in
		// flight.
		loadingLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		
		int flags = 0;
		
		for(int i = 0; i < statusFlags.length ; i ++) {
			if(statusChecked[i]) {
				flags |= statusFlags[i];
			}
		}// for(int i = 0; i < statusFlags.length ; i ++ )
		

		// Audio id and length come from the recorder at submit time, so a recording made after
		// this call is not sent.
		new HttpAsyncClient(kvStore).
			postByResource(R.string.pindao_huashuo_create_url, 
					new CreateResponseCallback(this),
					new Object[]{
				    "uid", udid,
					"name", nameText,
					"desc", descText,
					"img_id", imageId,
					"k_status", Integer.valueOf(flags),
					"audio_id", audioRecord.getAudioId(),
					"audio_len", Long.valueOf(audioRecord.getAudioLen()),
					"gps_lng", Double.valueOf(longitude),
					"gps_lat", Double.valueOf(latitude),
					"loc_addr", locationAddress});

	} // void submitCreate()
	
	void handleCreateResult() {
		JSONObject ret = createResult;
		try {
			// A missing or non-boolean "ret" throws, skips both branches and lands in the catch
			// below, which reports the failure.
			if (ret != null && ret.getBoolean("ret")) {
				Toast.makeText(this, "创建成功", Toast.LENGTH_LONG).show();
				loadingLayout.setVisibility(View.GONE);

				// Builds the local record from the submitted fields and the server id, so the list
				// can show the channel before a fresh download.
				PindaoInfo2 pd = new PindaoInfo2();
				pd.id = ret.getString("id");
				pd.icon = null;
				pd.imgId = imageId;
				pd.kind= "huashuo_pd";
				pd.title = nameText;
				pd.title = nameText;
				pd.json = pindaoHelper.toJson(pd);	
				// Milliseconds divided by 1000 stores seconds; "kind" is set to the channel name
				// here.
				pd.json.put("create_time", System.currentTimeMillis()/1000);
				pd.json.put("lng", longitude);
				pd.json.put("lat", latitude);
				pd.json.put("kind", nameText);
				pd.json.put("label", 0);
				pd.json.put("user_num", 0);
				// The new channel is placed at the front of the cached list.
				pindaoStore.insertItemFirst(pd);

				pindaoStore.updatePindaoList((ArrayList<PindaoInfo2>) null);
				
				// The action string comes from a resource; receivers get op=refresh to reload
				// their channel lists.
				Intent intent = new Intent(getString(R.string.pindao_list_need_refresh));				
				intent.putExtra("op", "refresh");
				sendBroadcast(intent);

				intent = new Intent(this, LbbsMainCardListActivity.class);
				intent.putExtra("kind_id", ret.getString("id"));
				intent.putExtra("kind", nameText);
				// finish does not stop this method, so the card-list activity still starts, and
				// this screen leaves the back stack.
				finish();
				startActivity(intent);
			} else {
				String info = "";
				// A reply without "msg" throws here, and the catch shows the message without a
				// reason.
				if(ret != null) {
					info = "原因:" + ret.getString("msg");
				}
				resultText.setText("创建失败！" + info);
				resultLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultText.setText("创建失败！");
			resultLayout.setVisibility(View.VISIBLE);
		}
	}//void handleCreateResult()
    
	/**
	 * Counts as logged in only when the stored login phone equals the stored ibg_udid, so a
	 * missing login_phone always fails. It also sets the udid field as a side effect.
	 */
	boolean checkLogin() {
		String loginPhone = kvStore.getValue("login_phone");
		
		udid = kvStore.getValue("ibg_udid");
        Logger.debug(logTag, "udid:" + loginPhone + " ibg_udid:" + udid);
		
		if (loginPhone != null && loginPhone.equals(udid)) {
			return true;
		} else { 
			new AlertDialog.Builder(this)
			.setTitle("请先登录帐号")
			.setMessage(getResources().getString(R.string.not_login_info2))
			.setPositiveButton("确定", new LoginDialogOkListener(this))
		    .create().show();
			return false;
		}
		
	} // boolean checkLogin()

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(logTag, "onActivityResult: req:" + requestCode
				+ " ret:" + resultCode + " intent:" + data);
		
		// A result with request code above 100 and no upload layout means the fields were reset by
		// recreation, so the dialog is rebuilt and the saved ids are restored.
		if(requestCode > 100 && imageUploadLayout == null) {
			showUploadDialog();
			
			Bundle b = null;
			
			if(savedState != null) {
				Logger.debug(logTag, "get info from savedInstanceState!");
				b = savedState.getBundle(stateKey);
				// With an empty bundle, getString gives null and getLong gives 0, so imageId
				// becomes null and validation asks for the icon again.
				if(b == null){
					b = new Bundle();
				}	
				
				imageId = b.getString("img_id");
				String aid = b.getString("audio_id");
				long alen = b.getLong("audio_len");
				
				audioRecord.setAudioInfo("", aid, alen);
			}else {
				Logger.debug(logTag, "savedInstanceState is null" );
			}
		}// if(requestCode > 100
		
		// Only successful results go to the upload layout; cancelled picks are dropped.
		if (resultCode == RESULT_OK && imageUploadLayout != null) {
			imageUploadLayout.onActivityResult(requestCode, resultCode, data);
		}
	}// public void onActivityResult(int requestCode, int resultCode, Intent data) 

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug(logTag, "into onSaveInstanceState");
        super.onSaveInstanceState(outState);
        
        // Only the icon id and audio info are saved; the name and description are not written
        // here.
        Bundle b = new Bundle();
        b.putString("img_id", imageId);
        b.putString("audio_id", audioRecord.getAudioId());
        b.putLong("audio_len", audioRecord.getAudioLen());
        
        outState.putBundle(stateKey, b);
    }// protected void onSaveInstanceState(Bundle outState)
	
	MessageDialog uploadDialog = null;
	ImageUploadLayout imageUploadLayout = null;
	
	/**
	 * 图标loader回调方法
	 */
	public class LogoBackgroundTarget implements ImageCallback {
		/**
		 * Receives the bitmap when the loader finishes and sets it as the view background; a null
		 * bitmap leaves the background unchanged.
		 */
		View imageView = null;

		public LogoBackgroundTarget(View imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if (imageView != null) {
				if (bitmap != null) {
					imageView.setBackgroundDrawable(new ImageDrawable(bitmap));
				}
			}
		}
	}
	
	void showUploadDialog() {
		
		// A new dialog is built only when none is showing, so repeated calls do not stack dialogs;
		// each build replaces imageUploadLayout.
		if((uploadDialog == null || !uploadDialog.isShowing())) {
			
			LayoutInflater inflater = LayoutInflater.from(PindaoHuashuoCreatorActivity.this);
			
			String uploadHost = getResources().getString(R.string.shop_service_host);
			String uploadUrl = this.getResources().getString(R.string.user_save_tx_url);
			
			imageUploadLayout = new ImageUploadLayout(PindaoHuashuoCreatorActivity.this);
			imageUploadLayout.init(udid, ImageUploadLayout.TYPE_IMAGE, PindaoHuashuoCreatorActivity.this, null, udid+"_huashuopd");
			// A 1:1 crop keeps the icon square.
			imageUploadLayout.setCropRatio(1, 1);
			imageUploadLayout.setUploadListener(new LogoUploadListener(this));
			uploadDialog = MessageDialog.create(getRootContext());
			uploadDialog.setTitle("设置频道图标：");
			uploadDialog.setBody(imageUploadLayout);	
			uploadDialog.setButtonsVisibility(View.GONE);
			uploadDialog.show();
		}
	} // void showUploadDialog()
	
	/**
	 * Shows the default icon when no image id is set; otherwise it wraps whatever loadCutImage
	 * returns now and passes a callback that replaces the background once a bitmap arrives.
	 */
	void loadLogo(){
		Drawable d = null;
		if(imageId == null || imageId.equals("0")){
			d = defaultIcon;
		} else {
			Bitmap b = imageLoader.loadCutImage(imageId, new LogoBackgroundTarget(logoView));
			d = new ImageDrawable(b);
		}
		
		if(d != null){
			logoView.setBackgroundDrawable(d);
		}
	} // void loadLogo()
}// public class PindaoHuashuoCreatorActivity extends SelnotiaBaseActivity
