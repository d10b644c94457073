/*
 * Lets a logged-in user edit an existing discussion channel (its icon, name, description, voice
 * clip, status flags and location) and submit the changes. onCreate reads the channel id from the
 * intent, checks login and fetches the current channel info; onInfoLoaded fills the form.
 * submitEdit validates, packs the form into a POST, and onEditResult updates the local channel
 * cache, broadcasts a list-refresh message and finishes with the edited values. Fields such as
 * imgId, udid, loadState and submitting are shared state between these steps and the listener
 * classes built with this activity. A separate recommend request reports back through the
 * HttpRequester.RequestListener callbacks.
 */
package selnotia.lbbs;

import android.app.Activity;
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
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.widget.AudioTextRecord;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class LbbsEditActivity extends SelnotiaBaseActivity implements HttpRequester.RequestListener{
	
	public String logTag = "LbbsEditActivity-TAG";	
	
	ImageView logoView = null;
	
	EditText nameInput = null;	
	EditText descInput;
	AudioTextRecord audioRecord = null;
	
	View editButton = null;
	View tjButton = null;
	
	CheckBox gpsEditCheck = null;
	boolean gpsEdit = false;
	
	/**
	 * The three arrays statusIds, statusChecks and statusChecked are parallel: index ii in each
	 * refers to the same checkbox, and statusFlags below uses the same index for its bit.
	 */
	int[] statusIds = new int[]{
			R.id.nm_status, R.id.img_status, R.id.audio_status
	};
	CheckBox[] statusChecks = new CheckBox[statusIds.length];	
	boolean[] statusChecked = new boolean[statusIds.length];
	
	// bit flags combined into "k_status"
	int[] statusFlags = new int[]{
			0x01, 0x02, 0x04
	};
	
	/**
	 * "0" means no icon: validateInput rejects it and loadLogo shows defaultLogo instead.
	 */
	String imgId = "0";
	String kindId = "0";
	int pm = -1;	
	
	String kindName = null;
	String kindDesc = null;
	
	double gpsLng = 0.0;
	double gpsLat = 0.0;
	String locAddr = null;
	
	Drawable defaultLogo = null;
	CutImageLoader imageLoader = null;
	
	HttpRequester recommendHelper = null;
	
	LinearLayout loadingLayout = null;
	TextView loadText = null;
	View loadResultView = null;
	TextView retInfoText = null;
	View refreshView = null;	
	
	PindaoInfoParser pindaoParser = null;
	PindaoInfoCacher pindaoDb = null;

	Bundle savedState = null;
	
	/**
	 * loadState is LOAD_STATE_INFO while the channel info is being fetched and LOAD_STATE_EDIT
	 * while a submit is pending; successful responses reset it to 0.
	 */
	final int LOAD_STATE_INFO  = 1;
	final int LOAD_STATE_EDIT  = 2;	
	
	int loadState = 0;
		
	TitleLayout titleLayout = null;
	
	/**
	 * Makes loadInfo a no-op after its first call while this flag stays true.
	 */
	boolean loadStarted = false;
	
	JSONObject lastInfo = null;
	
	final Runnable loadInfoTask = new LoadInfoRunnable(this);
	
	
	/**
	 * Set when a submit is posted and cleared in onEditResult, so repeated taps cannot post the
	 * same edit twice.
	 */
	boolean submitting = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so these calls stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		this.setContentView(R.layout.pindao_huashuo_edit);
		
		savedState = savedInstanceState;
		
		imageLoader = new CutImageLoader(this,200,200);
		
		defaultLogo = getResources().getDrawable(R.drawable.shop_service_g_1);
		
		// The cacher shares the image loader created just above, so imageLoader must be built
		// first.
		pindaoDb =  new PindaoInfoCacher(this, kvStore, imageLoader,  false, null,null);
		pindaoParser = new PindaoInfoParser(this);
		
		kindId = getIntent().getStringExtra("kind_id");
		pm = getIntent().getIntExtra("pm",-1);
		
		recommendHelper = new HttpRequester(this);
		
		this.initTitle();
		this.initViews();
		
		// checkLogin also assigns udid from the key-value store, which submitEdit and recommend
		// later send as "uid".
		this.checkLogin();		
		
		this.loadInfo();
	}
	
	void initTitle()
	{
		titleLayout = (TitleLayout)findViewById(R.id.title_area); 
		titleLayout.setTitle("编辑话说频道");
		titleLayout.setRefreshListener(new EditTitleRefreshListener(this));
		titleLayout.showButtons(true, false,true);		
	}
	
	void initViews()
	{
		logoView = (ImageView)findViewById(R.id.logo);

		nameInput = (EditText)findViewById(R.id.name);
		
		descInput = (EditText)findViewById(R.id.desc);
		
		audioRecord = (AudioTextRecord)findViewById(R.id.text_record);
		audioRecord.setInitInfo(new AudioTextRecord.InitInfo(udid, "huashuo_pindao_creator", false, true) );
		
		logoView.setOnClickListener(new EditLogoClickListener(this));
		
		editButton = findViewById(R.id.edit);
		editButton.setOnClickListener(new EditSubmitClickListener(this));
		
		tjButton = findViewById(R.id.tj_btn);
		tjButton.setOnClickListener(new EditRecommendClickListener(this));
		
		gpsEditCheck = (CheckBox)findViewById(R.id.gps_edit);
		gpsEditCheck.setChecked(false);
		gpsEditCheck.setVisibility(View.VISIBLE);
		gpsEditCheck.setOnCheckedChangeListener(new GpsCheckListener(this));
		
		for(int ii=0; ii<statusIds.length; ii++)
		{
			statusChecks[ii] = (CheckBox)findViewById(statusIds[ii]);
			statusChecks[ii].setChecked(false);
			statusChecks[ii].setVisibility(View.VISIBLE);
			statusChecks[ii].setOnCheckedChangeListener(new EditStatusCheckListener(this, ii));
		}

		loadingLayout = (LinearLayout)findViewById(R.id.loading);
		loadText = (TextView)findViewById(R.id.loadText);
		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView)findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(new EditRefreshClickListener(this));
	}
	

	
	/**
	 * Checks run in order (icon, then name, then description) and only the first failure shows a
	 * dialog; for example a one-character name fails the length-2 check and returns false without
	 * checking the description.
	 */
	boolean validateInput()
	{
		boolean ret = false;
		
		kindName = nameInput.getText().toString();
		kindDesc = descInput.getText().toString();
		
		if( imgId == null || imgId.equals("0"))
		{
			new AlertDialog.Builder(this).
			setMessage("图标不能为空，请点击“图标”上传")
			.setNegativeButton("重新上传", null)			
			.create().show();
			
			return ret;
		}
		
		if( kindName == null || kindName.length() < 2 )
		{
			new AlertDialog.Builder(this).setMessage("错误的名称，须为2个字以上")
			.setNegativeButton("重新输入", null)			
			.create().show();
			
			return ret;
		}
		
		if( kindDesc == null || kindDesc.length() < 10)
		{
			new AlertDialog.Builder(this).setMessage("错误的文字介绍，须为10个字以上")
			.setNegativeButton("重新输入", null)			
			.create().show();
			
			return ret;
		}
		
		ret = true;
		
		return ret;
	}
	
	/**
	 * Any missing or mistyped key in the first block throws and returns early, so the status
	 * checkboxes are then left as they were.
	 */
	void fillInfo(JSONObject info)
	{
		if( info != null )
		{
			try
			{
				nameInput.setText(info.getString("kind") + ""); 
				descInput.setText(info.getString("desc") + "");
				
				imgId = info.getString("img_id");
				loadLogo();
				
				String audio_id = info.getString("audio_id");
				long audio_len = info.getLong("audio_len");
				
				audioRecord.setAudioInfo("", audio_id, audio_len);				
			}
			catch( Exception e)
			{
				e.printStackTrace();
				
				return ;
			}
			
			try
			{
				// k_status is a bit mask; for example 5 (0x01|0x04) checks the first and third
				// boxes and unchecks the second. A missing key leaves the boxes unchanged.
				int k_status = info.getInt("k_status");
				
				for(int ii=0; ii<statusFlags.length; ii++)
				{
					statusChecked[ii] = ( (statusFlags[ii] & k_status) > 0 );
					statusChecks[ii].setChecked(statusChecked[ii]);
				}
			}
			catch (Exception e)
			{				
			}
		}
	}
	
	/**
	 * Static, so it is shared by every instance of this activity in the process.
	 */
	static boolean gpsLogged = false;
	
	/**
	 * Prefers the coordinates held by the application object; a missing or non-Double value throws
	 * during the cast or unboxing, is logged, and leaves the previous field value.
	 */
	void loadGps()
	{
		SelnotiaApplication app = (SelnotiaApplication)getApplication();
		try
		{
			gpsLng = (Double)app.getValue("gps_lng");
		}
		catch ( Exception e)
		{
			Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null") );
		}
		
		try
		{
			gpsLat = (Double)app.getValue("gps_lat");
		}
		catch ( Exception e)
		{
			Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null") );
		}
		
		try
		{
			locAddr = (String)app.getValue("loc_addr");
		}
		catch( Exception e)
		{
			Logger.log(logTag, "" + (e != null ? e.getLocalizedMessage() : "null") );
		}
		
		// Treats a position whose |lng|+|lat| is under 0.1 as unset; for example lng 0.05 and lat
		// 0.03 sum to 0.08 and fall back to the last values saved in kvStore.
		if( (Math.abs(gpsLng) + Math.abs(gpsLat)) < 0.1 )
		{
			Logger.log(logTag, "from the selnotiaDb  get last gps_info!");
			String lngStr = kvStore.getValue("gps_lng");
			String latStr = kvStore.getValue("gps_lat");
			
			double savedLng = 0.0;
			double savedLat = 0.0;
			
			// A stored string that is not numeric leaves its coordinate at 0.0.
			if( StringUtil.isNumeric(lngStr) )
				savedLng = Double.parseDouble(lngStr);
			if( StringUtil.isNumeric(latStr) )
				savedLat = Double.parseDouble(latStr);
			
			locAddr = kvStore.getValue("loc_addr");
			
			// locAddr has already been overwritten from the store at this point, even when this
			// return keeps the in-memory coordinates.
			if( lngStr == null || latStr == null) return ;			
			
			gpsLng = savedLng;
			gpsLat = savedLat;
			
			if( locAddr == null || locAddr.equals("null") || locAddr.length() < 3)
				locAddr = "未知地点";
			String addr = locAddr + "(" + StringUtil.formatDouble(savedLng, 2) + "," + StringUtil.formatDouble(savedLat, 2) + ")";
			if( !gpsLogged )
			{
			}
			gpsLogged = true;
		}
		
		String addr = ((locAddr != null && !locAddr.equals("null") && locAddr.length() >= 3) ? locAddr : "未知地点")
				+ "(" + StringUtil.formatDouble(gpsLng, 3) + "," + StringUtil.formatDouble(gpsLat, 3) + ")";
	}	
	
	void loadInfo()
	{
		if( loadStarted ) return ;
		
		loadStarted = true;
		
		loadState = LOAD_STATE_INFO;
		
		loadingLayout.setVisibility(View.VISIBLE);
		
		loadResultView.setVisibility(View.GONE);
		
		// Arguments are alternating key/value pairs; the reply is handled by InfoResponseListener.
		new HttpAsyncClient(kvStore).postByResource(R.string.bbs_info_url, new InfoResponseListener(this), new Object[]{"id", kindId});				
	}
	
	
	
	/**
	 * onEditResult takes its input from this field rather than a parameter, so the submit response
	 * must be stored here before it is called.
	 */
	JSONObject editResult = null;
	
	/**
	 * Created during construction, so it is bound to the thread that builds the activity.
	 */
	final Handler handler = new Handler();
	final Runnable editResultTask = new EditSubmitResultRunnable(this);
	
	void onInfoLoaded(JSONObject json)
	{
		try
		{
			// On failure the loading layout stays visible, the error panel is shown beside it and
			// loadState remains LOAD_STATE_INFO; a JSON exception (for example no "ret" key) is
			// only printed.
			if( json != null && json.getBoolean("ret"))
			{
				fillInfo(json);
				
				loadingLayout.setVisibility(View.GONE);
				
				loadState = 0;
			}
			else
			{
				String msg = "";
				
				if( json != null )
					msg = "原因:" + json.getString("msg");
				
				this.retInfoText.setText("获取话说频道信息失败." + msg);
				
				loadResultView.setVisibility(View.VISIBLE);			
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	void submitEdit()
	{
		if( submitting ) return ;
		
		if( !validateInput() ) return ;
		
		submitting = true;
		
		// Validation has already passed here, so loadState and the loading UI only change for a
		// request that is actually sent.
		loadState = LOAD_STATE_EDIT;
		
		loadGps();
		
		loadingLayout.setVisibility(View.VISIBLE);
		
		loadResultView.setVisibility(View.GONE);
		
		int k_status = 0;
		
		// Rebuilds the mask from statusChecked: with the first and third boxes checked, k_status
		// becomes 0x01|0x04 = 5.
		for(int ii=0; ii<statusFlags.length; ii++)
		{
			if( statusChecked[ii] )
				k_status |= statusFlags[ii];
		}
		
		new HttpAsyncClient(kvStore).postByResource(R.string.bbs_info_edit_url, new SubmitResponseListener(this), 
				new Object[]{"id", kindId, "uid", udid, 
				"name", kindName, "desc", kindDesc, 
				"img_id", imgId, "gps_edit", gpsEdit, "k_status", k_status,
				"gps_lng", gpsLng, "gps_lat", gpsLat, "addr", locAddr,
				"audio_id", audioRecord.getAudioId(),
				"audio_len", audioRecord.getAudioLen()
				});		
	}
	
	/**
	 * submitting is cleared before the response is inspected, so a failed edit can be submitted
	 * again.
	 */
	void onEditResult() 
	{
		JSONObject json = editResult;
		
		submitting = false;
		
		try
		{
			if( json != null && json.getBoolean("ret"))
			{
				Toast.makeText(this, "编辑成功", Toast.LENGTH_LONG).show();
				
				loadingLayout.setVisibility(View.GONE);
				
				// add to the pindao list
				PindaoInfo2 info = new PindaoInfo2();
				
				// Builds a cache entry from the submitted values; replaceItem then writes it into
				// the local channel store before the list is refreshed.
				info.id = kindId;
				
				info.icon = null;
				info.imgId = imgId;
				info.kind = "huashuo_pd";        
				info.title = kindName;        
		        
				info.json = pindaoParser.toJson(info);
				info.json.put("kind", kindName);
				info.json.put("label", 0);
				info.json.put("user_num", 0);
				
				pindaoDb.replaceItem(info);
				
				pindaoDb.updatePindaoList((ArrayList) null);				
				
				// 发送列表刷新消息
				String pindao_need_refresh = this.getString(R.string.pindao_list_need_refresh);

				// The broadcast action comes from a string resource and carries op=refresh.
				Intent intent = new Intent(pindao_need_refresh);
				
				intent.putExtra("op", "refresh");
				
				this.sendBroadcast(intent);
				
				loadState = 0;					
				
				Intent ret_intent = new Intent();
				
				ret_intent.putExtra("kind", kindName);
				ret_intent.putExtra("desc", kindDesc);
				ret_intent.putExtra("img_id", imgId);				
				ret_intent.putExtra("audio_id", audioRecord.getAudioId());
				ret_intent.putExtra("audio_len", audioRecord.getAudioLen());				
				ret_intent.putExtra("edit", true);
				
				// The edited values travel in the result intent with the extra edit=true, and the
				// result code passed here is RESULT_CANCELED.
				setResult( Activity.RESULT_CANCELED, ret_intent );				
												
				finish();
			}
			else
			{
				String msg = "";
				
				if( json != null )
					msg = "原因:" + json.getString("msg");
				
				this.retInfoText.setText("编辑失败！" + msg);
				
				loadResultView.setVisibility(View.VISIBLE);			
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Key under which onSaveInstanceState nests the icon and audio values that onActivityResult
	 * reads back.
	 */
	String bundleKey = "huashuo.pindao.creator";
	
	boolean checkLogin()
	{
		boolean ret = false;
		
		String phone = kvStore.getValue("login_phone");
		
		udid = kvStore.getValue("ibg_udid");		
		
		Logger.log(logTag, "udid:" + phone + " ibg_udid:" + udid);
		
		// Login counts as valid only when the stored login phone equals the stored udid; otherwise
		// a dialog is shown and false is returned.
		if( phone == null
				|| !phone.equals(udid))
		{
			new AlertDialog.Builder(this)
			.setTitle("请先登录帐号")
			.setMessage( this.getResources().getString(R.string.not_login_info2))			
			.setPositiveButton("确定", new EditLoginDialogListener(this))
			.create().show();
			
			
			
			return ret ;
		}
		
		ret = true;		
		
		return ret;
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		Logger.log(logTag, "onActivityResult: req:" + reqCode + " ret:" + resultCode + " intent:" + data);
		
		// A request code above 100 with no uploadLayout means the activity was recreated while the
		// image picker was open, so the upload dialog is rebuilt and the icon and audio values are
		// restored from the saved state.
		if( reqCode > 100 && uploadLayout == null)
		{
			this.showUploadDialog();
			
			if( savedState	!= null )
			{
				Logger.log(logTag, "get info from savedInstanceState!");
				
				Bundle otherData = savedState.getBundle(bundleKey);
				
				// A missing nested bundle is replaced by an empty one, which yields a null imgId
				// and an audio length of 0.
				if( otherData == null )
					otherData = new Bundle();
				
				imgId = otherData.getString("img_id");
				String audioId = otherData.getString("audio_id");
				long audioLen = otherData.getLong("audio_len");
				
				audioRecord.setAudioInfo("", audioId, audioLen);				
			}
			else
			{
				Logger.log(logTag, "savedInstanceState is null");
			}		
		}
		
		// Only successful results are forwarded, and only once an upload layout exists to receive
		// them.
		if( resultCode == Activity.RESULT_OK 
				&& this.uploadLayout != null )
		{
			this.uploadLayout.onActivityResult(reqCode, resultCode, data);
		}		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Logger.log(logTag, "into onSaveInstanceState");
		
		super.onSaveInstanceState(outState);
		
		// Kept in a nested bundle under bundleKey so the values survive recreation and can be read
		// back in onActivityResult.
		Bundle otherInfo = new Bundle();
		
		otherInfo.putString("img_id", imgId);
		otherInfo.putString("audio_id",audioRecord.getAudioId() );
		otherInfo.putLong("audio_len", audioRecord.getAudioLen());
		
		outState.putBundle(bundleKey, otherInfo);
	}
	
	MessageDialog uploadDialog = null;	
	ImageUploadLayout uploadLayout = null;	
	
	/**
	 * A new upload layout and dialog are built only when none is showing, so repeated logo taps do
	 * not stack dialogs.
	 */
	void showUploadDialog()
	{
		if( uploadDialog == null 
				|| !uploadDialog.isShowing() )
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			String host = this.getResources().getString(R.string.shop_service_host);
			String uploadUrl = this.getResources().getString(R.string.user_save_tx_url);
			
			uploadLayout = new ImageUploadLayout(this);
			
			uploadLayout.init(udid, ImageUploadLayout.TYPE_IMAGE, this, null, udid + "_huashuopd");
			// A 1:1 crop ratio keeps uploaded icons square.
			uploadLayout.setCropRatio(1, 1);
			
			uploadLayout.setUploadListener(new UploadListener(this));
			
			uploadDialog = MessageDialog.create(this);
			uploadDialog.setTitle("上传图标");
			uploadDialog.setBody(uploadLayout);
			uploadDialog.setButtonsVisibility(View.GONE);
			
			uploadDialog.show();			
		}
	}
	
	public class BackgroundImageCallback implements ImageCallback
	{

		View v = null;

		public BackgroundImageCallback(View v)
		{
			this.v = v;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap)
		{
			// Null views or bitmaps are ignored, leaving the current background in place.
			if (v != null && bitmap != null)
			{
				v.setBackgroundDrawable(new ImageDrawable(
						bitmap));
			}
		}
	}		
	
	void loadLogo()
	{
		Drawable d = null;
		
		if( imgId != null 
				&& !imgId.equals("0"))
		{
			// The loader's immediate return value is wrapped and applied at once; the callback
			// sets the background again when the loader delivers a bitmap.
			d = new ImageDrawable(imageLoader.loadCutImage(imgId, new BackgroundImageCallback(logoView)));
		}
		else
		{
			d = defaultLogo;
		}
		
		if( d != null )
			logoView.setBackgroundDrawable(d);			
	}
	
	/**
	 * Registers this activity as the listener before each request, so the reply arrives in
	 * onResult.
	 */
	void recommend()
	{
		recommendHelper.setListener(this);
		
		recommendHelper.request(R.string.tj_bbs_kind_url, new Object[]{"id", kindId, "uid", udid });
	}	
	
	@Override
	public void onRequestStart()
	{
	}
	
	@Override
	public boolean onResult(JSONObject result)
	{
		// Returns true once a toast has been shown; it stays false only if reading "ret" or "msg"
		// throws.
		boolean ret = false;
		
		try
		{
			if( result != null && result.getBoolean("ret") )
			{
				Toast.makeText(this, "推荐成功", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, "推荐失败！" + (result != null ? "原因：" + result.getString("msg") : ""), Toast.LENGTH_SHORT).show();
			}
			
			ret = true;
		}
		catch(Exception e )
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	@Override
	public boolean onParse(JSONObject json)
	{
		return false;
	}	
}
