/*
 * Shows one circle's details and lets the user quit it. onCreate wires the views, reads "cid" and
 * "img_id" from the launching intent, then posts an info request for that cid. handleInfoResult
 * reads circleInfo; on failure it shows the result panel with the server's message, and on success
 * it caches the JSON in kvStore and fills the views through showCircleInfo. Quitting runs
 * confirmQuit, then requestQuit (once per instance, guarded by quitting), then handleQuitResult,
 * which reads quitResult, broadcasts the change and finishes. loadState is 1 while info loads, 2
 * while a quit runs, and 0 after either succeeds.
 */
package selnotia.circle;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;

import org.json.JSONObject;

public class CircleInfoViewActivity extends SelnotiaBaseActivity {
	public static String TAG = "CircleInfoViewActivity-TAG";
	
	TextView nameView;
	TextView descView;
	TextView kindView;
	
	View quitButton = null;
	String cid ;
	String imgId;
	View logoView = null;
	
	String circleName ; 
	String circleDesc ; 
	String circleKind ;
	double gpsLng = 0;
	double gpsLat = 0;
	double spareCoord = 0;
	double spareValue = 0;
	String extraText = null;

	LinearLayout loadingLayout = null;
	TextView loadText = null;
	View resultView = null;
	TextView resultText = null;
	View refreshButton = null;
	View spareView = null;
	/**
	 * 0 is idle, 1 is set by requestInfo, and 2 is set by requestQuit; only the success branches
	 * of the two handlers put it back to 0.
	 */
	int loadState = 0;
	
	AvatarLoader imageLoader = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.circle_info3);
		imageLoader = new AvatarLoader(this);
		// Used by loadLogo whenever the circle has no image id or the id "0".
		defaultLogo = getResources().getDrawable(R.drawable.users);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		initViews();
		readIntent();
		requestInfo();
	}
	
	void initViews(){
		nameView = (TextView)findViewById(R.id.name);
		descView = (TextView)findViewById(R.id.desc);
		kindView = (TextView)findViewById(R.id.kind);
		
		logoView = this.findViewById(R.id.logo);
		
		quitButton = findViewById(R.id.quit_btn);
		quitButton.setOnClickListener(new QuitClickListener(this));
		
		// The kind row stays hidden, although showCircleInfo still writes the server's kind into
		// it.
		kindView.setVisibility(View.GONE);
		kindView.setText(getString(R.string.circle_kind_comm_tips));
		

		loadingLayout = (LinearLayout)findViewById(R.id.loading);
		loadText = (TextView)findViewById(R.id.loadText);
		resultView = findViewById(R.id.load_result);
		resultText = (TextView)findViewById(R.id.ret_info);
		refreshButton = findViewById(R.id.refresh);
		View.OnClickListener refreshListener = new InfoRefreshClickListener(this); 
		// The layout may lack a refresh button, so the listener is attached only when one is
		// found.
		if(refreshButton != null)
			refreshButton.setOnClickListener(refreshListener);
	}
	
	/**
	 * Must run before requestInfo, which sends cid; a missing extra leaves cid null.
	 */
	void readIntent(){
		cid = getIntent().getStringExtra("cid");
		imgId = getIntent().getStringExtra("img_id");
	}
	
	Drawable defaultLogo = null;
	/**
	 * An id of "0" counts as no image. Whatever loadAvatar returns at once is wrapped and shown,
	 * and LogoImageTarget replaces the background when the real bitmap arrives.
	 */
	void loadLogo(){
		Drawable logo = null;
		if(imgId != null && !imgId.equals("0")){
			logo = new ImageDrawable(imageLoader.loadAvatar(imgId, new LogoImageTarget(logoView)));
		}else
			logo = defaultLogo;

		if(logo != null)
			logoView.setBackgroundDrawable(logo);
	}
	
	public class LogoImageTarget  implements ImageCallback {
		View view = null;
		public LogoImageTarget(View view) {
			this.view = view;
		}

		@Override
		public void onImageLoaded(Bitmap logoNew) {
			// A null bitmap is ignored, so the earlier background stays in place.
			if(view != null && logoNew != null){
				ImageDrawable drawable = new ImageDrawable(logoNew);
				view.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * Only a response whose "ret" is true is applied. Fields are assigned one by one, so a missing
	 * key such as "kind" throws after name and desc are already stored; the views are then left
	 * unchanged and the error is only logged. imgId is overwritten from the response, so loadLogo
	 * uses the server's id instead of the intent's.
	 */
	void showCircleInfo(JSONObject info){	
		try {
			if(info == null)
				return;
			boolean ret = info.getBoolean("ret");
			if(info == null || info == null || !ret)
				return;
			circleName = info.getString("name");
			circleDesc = info.getString("desc");
			circleKind = info.getString("kind");
			gpsLng = info.getDouble("gps_lng");
			gpsLat = info.getDouble("gps_lat");
			imgId = info.getString("img_id");
			
			circleName = circleName	== null ? "" : circleName;
			circleDesc = circleDesc	== null ? "" : circleDesc;
			circleKind = circleKind	== null ? "" : circleKind;
			
			nameView.setText("" + circleName);
			descView.setText("" + circleDesc);
			kindView.setText("" + circleKind);
			
			loadLogo();
		} catch (Exception e) {
			Logger.log(TAG, "" + e.getLocalizedMessage());
		}
		
	}
	
	JSONObject circleInfo = null;
	/**
	 * Example: {"ret":false,"msg":"x"} shows "无法获取通讯录资料！原因：x". A failed response without "msg"
	 * throws inside getString, so only a log line results and the panel stays hidden.
	 */
	void handleInfoResult(){
		JSONObject info = circleInfo;
		try{
			if(info == null || !info.getBoolean("ret")){
				String retInfo = info != null ? "原因：" + info.getString("msg") : "";
				resultText.setText("无法获取通讯录资料！" + retInfo);
				resultView.setVisibility(View.VISIBLE);
			}else{
				// For cid "42" the whole response is stored under "circle_info:42".
				String key = "circle_info:" + cid;
				kvStore.put(key , info.toString(), "");
				showCircleInfo(info);
				resultView.setVisibility(View.GONE);
				loadState = 0;
			}
		}catch(Exception e){
			Logger.log(TAG, "" + e.getLocalizedMessage());
		}
	}
	
	public void requestInfo() {
		if (refreshPending)
			refreshPending = true;
		loadState = 1;
		loadingLayout.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
		// Parameters go as alternating name/value entries in the Object array.
		new HttpAsyncClient(kvStore)
				.postByResource(R.string.circle_info_url,
						new InfoResponseListener(this), new Object[]{"cid", cid});
	}
	
	final Handler handler = new Handler();
	final Runnable infoResultTask = new InfoResultTask(this); 
	boolean refreshPending = false;
	
	boolean quitting = false;
	
	/**
	 * The title includes circleName, which is still null until an info response succeeds; string
	 * concatenation then shows the text "null".
	 */
	protected void confirmQuit() {	
		new AlertDialog.Builder(this)
		.setTitle("确定退出通讯录“" + circleName + "”？")
	    .setMessage("退出通讯录后，您将不能再查询圈内人的名片、公告、群聊信息！")
	    .setPositiveButton("确定退出",  new ConfirmQuitListener(this))
	    .setNegativeButton("取消", new CancelQuitListener(this))
	    .show();
	}
	
	/**
	 * quitting is set here and never cleared in this class, so this activity instance sends at
	 * most one quit request, even if that request fails.
	 */
	void requestQuit(){
		if(quitting)
			return;
		quitting = true;
		loadState = 2;
		loadingLayout.setVisibility(View.VISIBLE);
		resultView.setVisibility(View.GONE);
		String url = urlBuilder.buildUrl(R.string.quit_circle_url);
		Logger.log(TAG, "url:" + url);
		new HttpAsyncClient(kvStore)
		.post(url,new QuitResponseListener(this), new Object[]{"cid", cid, "uid", udid});
	}
	
	final Runnable quitTask = new QuitResultTask(this); 
	JSONObject quitResult = null;
	
	/**
	 * A null result returns without touching the UI. On success, both broadcasts go out before
	 * finish(): one with op "quit" and one with pno 5.
	 */
	void handleQuitResult(){
		JSONObject json = quitResult;
		if(json == null)
			return;
		try {
			if(json == null || !json.getBoolean("ret")){
				String retInfo = json != null ? "原因：" + json.getString("msg") : "";
				resultText.setText("退出失败！" + retInfo);
				resultView.setVisibility(View.VISIBLE);
				return;
			}
			
			Toast.makeText(this, "退出成功！", Toast.LENGTH_SHORT).show();
			
			Intent in = new Intent("com.selnotia.circle.op_page");
			in.putExtra("op", "quit");
			sendBroadcast(in);
			
			Intent in1 = new Intent("com.selnotia.sns.user_friend.change_page");
			in1.putExtra("pno", 5);
			sendBroadcast(in1);
			
			loadState = 0;
			this.finish();
		} catch (Exception e) {
			Logger.log(TAG, "" + e.getLocalizedMessage());
		}
	
	}

}
