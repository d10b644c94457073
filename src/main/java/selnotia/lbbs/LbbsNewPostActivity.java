/*
 * Writes and submits a new post to the kind named by the intent: a subject, text or recorded audio
 * from the AudioTextRecord widget, a location and an anonymity flag. onCreate restores a draft
 * from LocalStore and checks login. submitPost checks login, validates and fills the location,
 * then posts asynchronously. The network callback stores the reply in submitResponse under the
 * activity lock and posts pendingTask, which calls handleSubmitResult on the UI thread. Success
 * clears the draft, closes this screen and opens the post view; failure shows an error panel whose
 * refresh button submits again. Back with unsaved content asks whether to keep a draft.
 */
package selnotia.lbbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.basic.UserLoginActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.koudaits.R;
import selnotia.log.LocalStore;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.net.JsonLoadCallback;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.AudioTextRecord;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleSimpleLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class LbbsNewPostActivity extends SelnotiaBaseActivity  implements AudioPlayLayout.AudioPlayListener{
	
	String kindId;
	String kindName;
	
	View submitButton=null;
	
	View rootView=null;
	
	EditText subjectInput=null;
	
	CheckBox  anonymousCheck=null;
	/**
	 * Follows the checkbox and is sent as nm_post "yes" or "no".
	 */
	boolean anonymousPost=false;
	
	AudioTextRecord audioRecord=null;
	
	View emptyView=null;
	
	public static String logTag="LbbsNewPostActivity-TAG";
	
	/**
	 * These are set from the widgets and app location by validateInput and fillLocation right
	 * before each submit.
	 */
	String subjectText;
	String contentText;
	String audioId=null;
	double gpsLng;
	double gpsLat;
	long audioLen=0l;
	String address;
	
	LocalStore localStore=null;
	
	LinearLayout loadingLayout=null;
	TextView  loadText=null;
	
	View loadResult=null;
	TextView  retInfo=null;
	
	View refreshButton=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Keeps the keyboard hidden on entry and resizes the layout when it opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.new_post);
		Intent intent=getIntent();
		if(intent!=null)
		{
			kindId=intent.getStringExtra("kind_id");
			kindName=intent.getStringExtra("kind");
		}
		
		// Drafts are stored in a LocalStore section whose name comes from a string resource.
		localStore=new LocalStore(this,getString(R.string.user_new_post_edit_sec));
		
		initViews();
		initTitle();
		
		initAudio();
		
		// Runs after initAudio because it writes the stored text and audio into audioRecord.
		this.restoreDraft();
		
		checkLogin();
	}
	void initViews(){
		
		rootView=findViewById(R.id.root_view);
		subjectInput=(EditText)findViewById(R.id.subject);
		
		submitButton=findViewById(R.id.new_post_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitPost();
			}
		});
		
		anonymousCheck=(CheckBox)findViewById(R.id.nm_status);
		anonymousCheck.setChecked(false);
		anonymousCheck.setVisibility(View.VISIBLE);
		anonymousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

	        //Called when the checked state of a compound button has changed.
	        //buttonView:The compound button view whose state has changed.
	        //isChecked:The new checked state of buttonView.
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,
	                        boolean isChecked) {
	        	anonymousPost=anonymousCheck.isChecked();
	        } 
		});
		
		loadingLayout=(LinearLayout)findViewById(R.id.loading);
		loadText=(TextView)findViewById(R.id.loadText);
		
		loadResult=findViewById(R.id.load_result);
		retInfo=(TextView)findViewById(R.id.ret_info);
		

		refreshButton=findViewById(R.id.refresh);
		// Retry after a failed submit: hides the error panel, shows loading and submits again.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadResult.setVisibility(View.GONE);
				submitPost();
			}
		});
	}
	
	 TitleSimpleLayout titleLayout=null;
	 void initTitle(){
		 titleLayout=(TitleSimpleLayout)this.findViewById(R.id.title_area);
		 titleLayout.setTitle(kindName+">>"+getString(R.string.lbbs_new_post));
		 titleLayout.setOPListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPost();
			}
		});
		 titleLayout.setButtonsVisible(true, true);
		 titleLayout.setRetListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		 titleLayout.setButtonsVisible(true, true);
	}
	 
	@Override
	public boolean onPlayRequest(AudioPlayLayout q) {
		return false;
	}

	@Override
	public void onPlayStopped(boolean exception, String simpleError,
			AudioPlayLayout q) {
	}
	
	@Override
	public void onActivityResult(int requestCode ,int resultCode, Intent intent){
		Logger.log(logTag, "onActivityResult: req:" + requestCode + " ret:" + resultCode + " intent:" + intent);
		// Request codes above 100 refresh the image widget when no upload layout exists yet; a
		// RESULT_OK result is handed to an existing upload layout, then the widget is refreshed.
		if(requestCode > 100 && 
				this.audioRecord.getImgUploadWidget().getImgUploadLayout() == null){
			this.audioRecord.getImgUploadWidget().refresh();
		}
		if(resultCode == Activity.RESULT_OK 
				&& this.audioRecord.getImgUploadWidget().getImgUploadLayout()!=null 
				){
			this.audioRecord.getImgUploadWidget().getImgUploadLayout().onActivityResult(requestCode, resultCode, intent);
			this.audioRecord.getImgUploadWidget().refresh();
		}
	}
	 
	void initAudio(){
		audioRecord=(AudioTextRecord)findViewById(R.id.text_record);
		audioRecord=(AudioTextRecord)findViewById(R.id.text_record);
		audioRecord.setInitInfo(new AudioTextRecord.InitInfo(udid,"post",true,false));
		audioRecord.setActivity(this);
		
	}
	
	/**
	 * Any subject or body text counts as content, as does audio with a non-empty id other than "0"
	 * and a positive length.
	 */
	public boolean hasContent(){
		String audioId=audioRecord.getAudioId();
		String contentText=audioRecord.getText();
		
		return (subjectInput.getText().length()>0 ||
				(StringUtil.isNotEmpty(audioId)  
				&& audioRecord.getAudioLen() > 0 
				&& !(audioId.equals("0"))
				) ||
				(contentText.length()>0));
	}
	
	
	/**
	 * Stores four keys; clearDraft removes the same four, and restoreDraft reads them back.
	 */
	public void saveDraft(){
		
		String audioId=audioRecord.getAudioId();
		String contentText=audioRecord.getText();
		
		localStore.put("audio_id", audioId);
		localStore.put("audio_len", audioRecord.getAudioLen());
		localStore.put("context", contentText);
		localStore.put("subject",subjectInput.getText().toString());
		
	}
	public void clearDraft(){
		
		localStore.remove("audio_id");
		localStore.remove("audio_len");
		localStore.remove("context");
		localStore.remove("subject");
	}
	
	public void restoreDraft(){
		
		String draftAudioId=localStore.getString("audio_id");
		long audioLen=localStore.getLong("audio_len");

		String context=localStore.getString("context");
		
		String subject=localStore.getString("subject");
		
		audioRecord.setAudioInfo(context, draftAudioId, audioLen);
		
		// A missing stored subject becomes an empty field.
		if(subject==null){
			subject="";
		}
        subjectInput.setText(subject);
	}
	
	/**
	 * Save keeps the draft and closes; continue only closes the dialog; leave deletes the draft
	 * and closes.
	 */
	void showExitDialog(){
		

		MessageDialog dialog=MessageDialog.create(this);
		dialog.setTitle("确定离开吗？").setMessage("您编辑有内容，是否保存为草稿（存放在您的手机中），方便下次继续编辑使用")
		.addButton("保存",1,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDraft();
				LbbsNewPostActivity.this.finish();
			}
		})
		.addButton("继续编辑",2,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		})
		.addButton("离开",4,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDraft();
				LbbsNewPostActivity.this.finish();
			}
		}).show();
	}
	
	@Override
	public void onBackPressed() {
		// Unsaved content opens the exit dialog instead of leaving straight away.
		if(hasContent()){
				showExitDialog();
				return;
		}
		super.onBackPressed();
	}

	/**
	 * Copies the inputs into the fields that submitPost sends; the subject must pass
	 * isValidSubject, and the body must pass isValidContent unless a valid recording exists.
	 */
	boolean validateInput(){
		
		subjectText=subjectInput.getText().toString();
		contentText=audioRecord.getText().toString();
		
		audioId=audioRecord.getAudioId();
		audioLen=audioRecord.getAudioLen();
		
		if(!TextChecks.isValidSubject(subjectText)){
 	       MessageDialog.create(this).
 	         setTitle("话题格式错误").
 	         setMessage("必须为两个字符以上").show();
 	      return false;
 	    }
		
		if(StringUtil.isNotEmpty(audioId)  && !(audioId.equals("0")) && audioLen > 0){
			// a recorded audio is enough, the text may stay empty
		} else if(!TextChecks.isValidContent(contentText)) {
	 	       MessageDialog.create(this).
		         setTitle("话题内容不能为空").
		         setMessage("必须为两个字符以上").show();
		      return false;
		}
		return true;
	}
	
	/**
	 * Blocks a second submit until pendingTask has handled the reply.
	 */
	boolean submitting=false;
	JSONObject submitResponse=null;
	final Handler  uiHandler=new Handler();
	final Runnable pendingTask=new Runnable() {
		@Override
		public void run() {
			handleSubmitResult();
			submitting=false;
		}
	};
		
	void submitPost(){
		// Order matters: login and input are checked before the location is read and any request
		// is sent.
		if(!checkLogin())
			return ;

		if(!validateInput())
			return;

		fillLocation();
		if(!submitting){
			submitting=true;

			loadingLayout.setVisibility(View.VISIBLE);
			loadResult.setVisibility(View.GONE);

			HttpAsyncClient client=new HttpAsyncClient(kvStore);
			client.postByResource(R.string.new_post_plus_url, new JsonLoadCallback() {

				@Override
				public void onLoaded(JSONObject obj) {
					synchronized (LbbsNewPostActivity.this) {
						submitResponse=obj;
						uiHandler.removeCallbacks(pendingTask);
						// The short delay and the removal before posting keep at most one
						// pendingTask queued.
						uiHandler.postDelayed(pendingTask, 10);
					}
				}

				public void onFailure(String msg) {
					// Reuses the previous reply or a new object and sets ret false with a message,
					// so handleSubmitResult shows the failure panel.
					JSONObject obj=submitResponse;
					if(obj==null)
						obj=new JSONObject();
					try {
						obj.put("ret",false);
						obj.put("msg","网络连接不上."+msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					synchronized (LbbsNewPostActivity.this) {
						submitResponse=obj;
						uiHandler.removeCallbacks(pendingTask);
						uiHandler.postDelayed(pendingTask, 10);
					}
				}
			},
					new Object[]{"uid",udid , 
					"subject",subjectText , 
					"kind_id", kindId , 
					"content", contentText , 
					"gps_lng",gpsLng, 
					"gps_lat",gpsLat, 
					"addr",address,
					"img_id","0",
					"xid",audioId,
					"xlen",audioLen,
					"xkind","audio",
					"nm_post",anonymousPost?"yes":"no",
					});
		}
	}

	void handleSubmitResult(){
		JSONObject obj=submitResponse;
		try {
			if(obj!=null && obj.getBoolean("ret")){
				Toast.makeText(this, "发表成功！", Toast.LENGTH_SHORT).show();
				// The widget and subject are emptied, saveDraft writes those empty values, and
				// clearDraft removes the keys, so no draft is left behind.
				audioRecord.setAudioInfo("", "0", 0L);
				subjectInput.setText("");
				saveDraft();
				clearDraft();
				// finish does not end this method; the post view then opens with the post_id taken
				// from the reply.
				finish();
				Intent intent=new Intent(this, LbbsPostViewActivity.class);
				intent.putExtra("post_id", obj.getString("post_id"));
				intent.putExtra("kind",kindName);
				intent.putExtra("kind_id",kindId);
				intent.putExtra("uid",udid);
				String userName=kvStore.getValue("user-name");
				if(userName==null)
					userName="";
				intent.putExtra("user_name",userName);
				intent.putExtra("subject",subjectText);
				intent.putExtra("simple",contentText);
				startActivity(intent);
			} else {
				String reason="";
				if(obj!=null)
					reason="原因：" + obj.getString("msg");
				// Shows the error panel with the server message; its refresh button lets the user
				// try again.
				retInfo.setText("发表失败！"+ reason);
				loadResult.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops audio playback when the screen leaves the foreground.
		audioRecord.getAudioPlay().resetPlayer();
	}
    
    /**
     * Static, so the fallback location toast appears at most once per process.
     */
    static boolean locationToastShown=false;
	
	/**
	 * Logged in means the stored login_phone equals ibg_udid, and udid is reloaded on each call.
	 * Otherwise a dialog offers the login screen or closes this one, and false is returned so the
	 * submit stops.
	 */
	boolean checkLogin(){
		boolean ret=true;
		//判断当前是否已经登录.
		 //否则弹出对话框
		
        String phone=kvStore.getValue("login_phone");
        udid=kvStore.getValue("ibg_udid");
        
        Logger.log(logTag, "udid:"+phone + " ibg_udid:" + udid);
        
        if(phone==null || !phone.equals(udid)) {
   	       MessageDialog.create(this).
   	         setTitle("请先登录帐号").
   	         setMessage("登录后才可以发表话题").
   	         addButton("确定", 1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(LbbsNewPostActivity.this,UserLoginActivity.class));
				}} ).
   	         addButton("取消", 4, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}}).show();
        	ret=false;
        }
        	
		return ret;
	}
	
	/**
	 * Reads coordinates and address from application values; a missing or non-Double value throws,
	 * is logged, and the previous value stays.
	 */
	void fillLocation(){
		SelnotiaApplication appContext=(SelnotiaApplication) getApplication();
		try {   
			this.gpsLng=((Double)appContext.getValue("gps_lng")).doubleValue();
		} catch (Exception e) {
			Logger.log(logTag,""+(e!=null?e.getLocalizedMessage():"null"));
		}
		try {
			this.gpsLat=((Double)appContext.getValue("gps_lat")).doubleValue();
		} catch (Exception e) {
			Logger.log(logTag,""+(e!=null?e.getLocalizedMessage():"null"));
		}
		try {
			this.address=(String)appContext.getValue("loc_addr");
		} catch (Exception e) {
			Logger.log(logTag,""+(e!=null?e.getLocalizedMessage():"null"));
		}

		// When both coordinates are near zero, for example 0.03 and 0.05 whose sum is under 0.1,
		// the last values stored in kvStore are used. A non-numeric stored string becomes 0.0, and
		// the address is taken from kvStore too.
		if(Math.abs(gpsLng)+Math.abs(gpsLat)<0.1){
			Logger.log(logTag,"from the selnotiaDb  get last gps_info!");
			String lastLng=kvStore.getValue("gps_lng");
			String lastLat=kvStore.getValue("gps_lat");
			
			double llng=0.0,llat=0.0;
			
			if(StringUtil.isNumeric(lastLng))
				llng=Double.parseDouble(lastLng);
			if(StringUtil.isNumeric(lastLat))
				llat=Double.parseDouble(lastLat);
			
			address=kvStore.getValue("loc_addr");
			if(lastLng!=null && lastLat!=null){
				gpsLng=llng;
				gpsLat=llat;
				// An address that is null, the text "null" or shorter than 3 characters is
				// replaced by an unknown-place label.
				if(address==null || address.equals("null") || address.length() < 3)
					address="未知地点";
				String alert="";
				alert=address+"("+StringUtil.formatDouble(llng, 2)+","+StringUtil.formatDouble(llat, 2)+")";
				if(!locationToastShown)
					Toast.makeText(LbbsNewPostActivity.this, "GPS定位较慢，使用上次的定位数据：" + alert, Toast.LENGTH_LONG).show();
				locationToastShown=true;
				}
		}
		
		String shownAddress=address;
		if(shownAddress==null || shownAddress.equals("null") || shownAddress.length() < 3)
			shownAddress="未知地点";
		
		String alert="";
		alert=shownAddress+"("+StringUtil.formatDouble(gpsLng, 3)+","+StringUtil.formatDouble(gpsLat, 3)+")";
	}
}
