/*
 * A one-to-one chat screen between the logged-in user and the user named in the launch intent.
 * Message history arrives in pages through msgLoader, whose parse callback prepends items to
 * messageList and whose result callback builds or refreshes the list adapter. Text, emoji moods,
 * uploaded images, paint-board results and recorded audio all go through sendMessage, which is
 * guarded by the sending flag and answered through sendListener. The answer appends a local copy
 * of the sent message. Voice messages share one MediaPlayer plus the playing fields, which
 * VoiceClickListener and stopPlayback set and clear, and onPause stops any playback.
 */
package selnotia.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.net.android.widget.PaintBoardDialog;
import com.net.android.widget.PaintBoardLayout;
import com.eltevio.dgc.util.prefs.AppPreferences;

import selnotia.audio.AudioFileCache;
import selnotia.basic.SelnotiaBaseActivity;
import selnotia.basic.UserHomeActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.http.HttpRequester;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.imgtext.PortalInfo;
import selnotia.imgtext.PortalInfoFactory;
import selnotia.imgtext.TextImageParser;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsUserHomeActivity;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.log.TimeUtil;
import selnotia.store.PrefStore;
import selnotia.widget.AudioRecordLayout;
import selnotia.widget.CSShareLayout;
import selnotia.widget.EmojiInputLayout;
import selnotia.widget.ImageUploadWidget;
import selnotia.widget.TitleLayout;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMsgActivity extends SelnotiaBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, com.net.android.widget.PaintBoardLayout.PaintBoardListener, HttpRequester.RequestListener, CSShareLayout.PortalInfoProvider {
	public static String logTag = "UserMsgActivity-TAG";
	protected Intent intent = null;

	EmojiInputLayout emojiInput = null;

	Button sendButton = null;
	View sendingView = null;
	View userInfoView = null;
	View placeholderView = null;
	View auxView = null;
	ImageView txImage = null;
	PaintBoardDialog paintBoardDialog = null;
	View paintBoardButton = null;

	AudioRecordLayout audioRecordLayout = null;
	String audioId = null;
	long audioLength = 0;
	Drawable defaultAvatar;

	ImageUploadWidget imageUploadWidget = null;
	AudioFileCache audioCache = null;
	MediaPlayer mediaPlayer = null;

	TextView nameText = null;
	TextView uidText = null;

	HttpRequester msgLoader = null;
	HttpRequester sendLoader = null;

	ListView listView = null;
	LinearLayout loadingLayout = null;
	TextView loadText = null;
	View loadResultView = null;
	TextView retInfoText = null;
	View refreshView = null;
	/**
	 * Set only in appendMessages' catch block; nothing shown here reads it.
	 */
	boolean loadFailed = false;
	JSONObject extraData = null;
	/**
	 * Pages loaded so far. The value -2 marks history as exhausted and makes loadMoreMessages
	 * return at once.
	 */
	int pageIndex = 0;
	int pageSize = 10;
	/**
	 * Number of messages held when the latest page request was made, sent as the "begin" offset.
	 */
	int lastCount = 0;
	
	/**
	 * Sent with every message; these fields keep their initial values unless assigned elsewhere.
	 */
	double gpsLng = 0, gpsLat = 0;
	String address = null;

	protected EditText msgEdit = null;
	
	PrefStore prefStore = null;
	String otherUid = null;
	String otherName = null;
	String myName = null;
	String otherTxId = null;
	String myTxId = null;
	static boolean unusedFlag = false;
	Drawable avatarDrawable = null;
	SelnotiaApplication appInstance = null;
	LinkedList<MsgItem> messageList = null;
	UserMsgChatAdapter messageAdapter = null;
	AvatarLoader imageLoader = null;
	/**
	 * 1 while a send is in flight; reset to 0 only after a successful send.
	 */
	int sendState = 0;
	
	/**
	 * Receives the recorder's upload result and turns a successfully uploaded clip into a chat
	 * message.
	 */
	AudioRecordLayout.RecordListener	audioRecordListener = new AudioRecordLayout.RecordListener(){
		@Override
		public void onRecordStart() {}

		public boolean checkCanSend(boolean showMsg, String text, long recordTime, String filePath) { return false; }

		@Override
		public void onSendResult(boolean ok, String msg, String resAudioId, long len) {
			try{
				// The id and length must be stored before sendMessage(""), because an empty text
				// passes its check only when audioId is set, is not "0", and the length is
				// positive.
				if(ok){
					audioId = resAudioId;
					audioLength = len;
					sendMessage("");
				}else{
					Toast.makeText(UserMsgActivity.this, "发送失败", Toast.LENGTH_SHORT).show();					
				}
			}catch(Exception e){ Logger.log(logTag, e.getMessage()); }
		} //onRecordComplete()

	}; //RecordListener	

	
	TitleLayout titleLayout = null;
	final Handler uiHandler = new Handler();
	
	JSONObject lastResponse = null;
	/**
	 * Text of the message in flight, read back by onSendResult to build the local copy.
	 */
	String pendingMsg = null;
	/**
	 * Set by sendMessage and cleared by sendListener.onResult, so only one send request runs at a
	 * time.
	 */
	boolean sending = false;
	
	/**
	 * The order of steps matters. loadArguments fills otherName and otherTxId before initViews and
	 * initTitleLayout display them, and the requesters and views must exist before
	 * loadMoreMessages shows the loading layout and issues the first request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature (Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.user_msg);
		
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		intent = getIntent();

		loadArguments();
		defaultAvatar = getResources().getDrawable(R.drawable.nm);
		imageLoader = new AvatarLoader(this);
		
		audioCache = new AudioFileCache(this);
		
		// kvStore comes from the base activity; both requesters are built on it.
		prefStore = kvStore;
		msgLoader = new HttpRequester(prefStore);

		msgLoader.setListener(this);
		msgLoader.setAsync(true);
		
	
		// Sends get their own requester and listener, so their responses are handled apart from
		// history pages.
		sendLoader = new HttpRequester(prefStore);
		sendLoader.setAsync( true );
		sendLoader.setListener( sendListener );
		
		initViews(); //initViews()
		initTitleLayout();
		
		initAudioRecord();
		checkLoggedIn();

		initSendButton();

		resetMessages();
		loadMoreMessages();
	
	} //onCreate()
	
	/**
	 * With the adapter cleared, the next successful load builds a fresh adapter and jumps to the
	 * newest message.
	 */
	void resetMessages(){
		messageList = null;
		messageAdapter = null;
		pageIndex = 0;
		lastCount = 0;
	}
	
	/**
	 * Sent after every successful page load, with op=status in the extras.
	 */
	void sendStatusBroadcast(){
		Intent intent = new Intent("com.selnotia.sns.user_friend.change_page");
		intent.putExtra("op", "status");
		sendBroadcast(intent);
	}
	
	void loadArguments(){
		otherUid = intent.getStringExtra("uid");
		otherName = intent.getStringExtra("name");
		myName = AppPreferences.getInstance().getUserName();
		otherTxId = intent.getStringExtra("tx_id");
		myTxId = AppPreferences.getInstance().getUserImgId();
		
		setTitle("与“" + otherName + "”的对话");
	}

	@Override
	public void onResume(){
		super.onResume();
		checkLoggedIn();
	}
	
	
	/**
	 * Runs from both onCreate and onResume. Without a stored user name, a dialog is shown, and
	 * either its button or the back key finishes the activity.
	 */
	boolean checkLoggedIn(){
		String userName =  AppPreferences.getInstance().getUserName();
		Logger.log(logTag, "udid:" + userName + " ibg_udid:" + udid );
		if( userName == null){
			new AlertDialog.Builder(this)
			.setTitle("请先登录帐号")
			.setMessage(getResources().getString(R.string.not_login_info2))
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					} //onClick
				})
			.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK) finish();
					return false;
				}
			})
			.create().show();
			return false;
		}
		
		return true;
	}
	
	void initAudioRecord(){
		setupAudioRecordLayout();
	}
	
	
	void setupAudioRecordLayout () {
		audioRecordLayout = (AudioRecordLayout) findViewById(R.id.audio_record);
		audioRecordLayout.setRecordParams(udid, "user_audio", null);
		audioRecordLayout.setListener(audioRecordListener);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	/**
	 * A null tx_id or "0" means no avatar, and txImage keeps its current background. Otherwise the
	 * bitmap returned now is used at once, and HeaderAvatarCallback replaces it when the loader
	 * calls back with a bitmap.
	 */
	void loadAvatarFromTxId(){
		ImageDrawable headerAvatar = null;
		if(otherTxId != null && !otherTxId.equals("0")){
			Bitmap avatarBitmap = imageLoader.loadAvatar(otherTxId, new HeaderAvatarCallback( txImage ) );
			headerAvatar = new ImageDrawable(avatarBitmap);
		}else {
			headerAvatar = null;
		}
		
		if(headerAvatar != null) txImage.setBackgroundDrawable(headerAvatar);		
	}
	
	
	void initViews() {
		msgEdit = (EditText) findViewById(R.id.editMsg);
	
		sendingView = findViewById(R.id.sending);

		emojiInput = (EmojiInputLayout) findViewById(R.id.emoji_input);
		// A mood chosen in the emoji panel is sent as an ordinary message, but only when the
		// result's "ret" is true.
		emojiInput.setListener( new EmojiInputLayout.InputListener() {
			
			@Override
			public void onStart() {}
			
			@Override
			public boolean onResult(JSONObject ret) {
				if( ret != null && ret.optBoolean("ret"))
					sendMessage( ret.optString("mood"));

				return false;
			}
		}); //new InputListener();
		
		
		imageUploadWidget = (ImageUploadWidget) findViewById(R.id.img_upload_widget);
		imageUploadWidget.setInitInfo(this);
		imageUploadWidget.setListener( new ImageUploadWidget.Listener(){
			@Override
			public void onUploaded(int uploadType, JSONObject ret) {
				Logger.log(logTag, "onUploadedCallback, type:" + uploadType  
						+ " ret:" + ret );
				if(ret != null && ret.optBoolean("ret")){
					// The uploaded image id is wrapped in an image tag, so an image travels as
					// message text.
					sendMessage( TextImageParser.wrapImgTag(ret.optString("img_id")));
				}else{
					Toast.makeText(UserMsgActivity.this, "图片处理和发布失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		);
		
		paintBoardButton = findViewById(R.id.paint_board_btn);
		paintBoardButton.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Only one paint board at a time. The reference is cleared when the board is
				// dismissed.
				if(paintBoardDialog == null)showPaintBoard();
			}
		});
		
		userInfoView = findViewById(R.id.user_info);
		txImage = (ImageView) findViewById(R.id.tx);
		nameText = (TextView) findViewById(R.id.name);
		uidText = (TextView) findViewById(R.id.uid);
		
		// avatarDrawable wins if set; otherwise the header avatar is fetched by tx_id.
		if(avatarDrawable != null) txImage.setImageDrawable(avatarDrawable);
		else loadAvatarFromTxId();
		
		if(otherName != null) nameText.setText(otherName);
		if(otherUid != null) uidText.setText("UID:" + otherUid);
		
		listView = (ListView) findViewById(R.id.list);
		Logger.log(logTag, "listView:" + listView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);
		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView) findViewById(R.id.ret_info);
		refreshView = findViewById(R.id.refresh);
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadMoreMessages();
			} //onClick()
		});  //refreshView.setOnClickListener() 
		
		// Tapping the header opens the other user's home page with the same uid, name and tx_id
		// this screen received.
		userInfoView.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserMsgActivity.this, LbbsUserHomeActivity.class);
				intent.putExtra("uid", otherUid);
				intent.putExtra("name", otherName);
				intent.putExtra("tx_id", otherTxId);
				startActivity(intent);
			}
		});
		
		// The extra-operations panel starts open.
		setMoreOpVisible(true);
	}
	
	@Override
	public void onPaintResult(boolean fromTuya, String data) {
		// Only a result with fromTuya true is sent, as an image tag; any other result is only
		// logged.
		if(fromTuya){
			sendMessage( TextImageParser.wrapImgTag(data) );
		}else{
			Logger.log(logTag, "from tuya:" + fromTuya + "," + data);
		}
	}
	
	/**
	 * The activity itself is the board's listener, so drawings come back through onPaintResult.
	 */
	void showPaintBoard(){
		paintBoardDialog = PaintBoardDialog.create((Context) this);
		paintBoardDialog.setListener( (PaintBoardLayout.PaintBoardListener) this);
		
		paintBoardDialog.setOnKeyListener( new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// closing the board with back allows opening it again
				if(keyCode == KeyEvent.KEYCODE_BACK){
					paintBoardDialog = null;
				}
				return false;
			}
		});
		paintBoardDialog.setOnDismissListener( new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				paintBoardDialog = null;
			}
		});
	
		paintBoardDialog.show();		
	}
	
    /**
     * Shows or hides the extra-operations panel and switches the button's background to match. The
     * click listener is replaced on each call and toggles based on the panel's current visibility,
     * so visible becomes gone and the reverse.
     */
    void setMoreOpVisible(boolean flag){
    	final View extraOp = findViewById(R.id.extra_op);
    	final View moreOp = findViewById(R.id.more_op);
    	
    	extraOp.setVisibility( flag?View.VISIBLE:View.GONE );
    	moreOp.setBackgroundResource( flag?R.drawable.friend_more_btn_pressed:R.drawable.friend_more_btn );
    	moreOp.setOnClickListener( new View.OnClickListener(){
    		@Override
    		public void onClick(View arg0) {
    			setMoreOpVisible( extraOp.getVisibility() != View.VISIBLE );
    		}
    	});
    } //setMoreOpVisible()	
	
   
    
	/**
	 * Share content is built from the other user's uid and name.
	 */
	@Override
	public PortalInfo getPortalInfo() {
		return PortalInfoFactory.create(otherUid, otherName);
	}
	
	void initTitleLayout() {
		titleLayout = (TitleLayout) findViewById(R.id.title_area);
		titleLayout.setTitle("与“" + otherName + "”的对话");
		titleLayout.setRefreshListener( new View.OnClickListener(){ @Override public void onClick(View v)  { loadMoreMessages(); } });
		titleLayout.showButtons(true, true, true);
		titleLayout.setShareListener( this );
	}
	
	/**
	 * For request codes above 100, an upload widget without an upload layout is refreshed. A
	 * RESULT_OK is forwarded to the existing upload layout, which is then refreshed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		Logger.log(logTag, "onActivityResult: req:" + requestCode + " ret:" + resultCode + " intent:" + intent );
		
		if(requestCode > 100 && imageUploadWidget.getImgUploadLayout() == null) imageUploadWidget.refresh();
		if(resultCode == Activity.RESULT_OK && imageUploadWidget.getImgUploadLayout() != null){
			imageUploadWidget.getImgUploadLayout().onActivityResult(requestCode, resultCode, intent);
			imageUploadWidget.refresh();
		}
	}
	
	/**
	 * The edit box is not cleared here; onSendResult clears it only after the server accepts the
	 * message.
	 */
	protected void initSendButton(){ 
		sendButton = (Button) findViewById(R.id.sendMsg);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage( msgEdit.getText().toString() );
			}
		});
	}
	
	/**
	 * Adds a local copy of a message the server accepted, so it shows without a reload. The copy
	 * uses pendingMsg, the current time, the user's own avatar, and the msg_id from the response.
	 * Failures are only reported with a toast, and the return value is always false.
	 */
	boolean onSendResult(JSONObject ret){
		ImageDrawable headDrawable = null;
		try{
			if( ret != null && ret.getBoolean("ret")){
				MsgItem msg = new MsgItem();
				msg.content = pendingMsg;
				// A positive audioLength means this send carried a recorded clip, so the copy is
				// marked as audio.
				if(audioLength > 0){
					msg.xkind = "audio";
					msg.xid = audioId;
					msg.audioLength = audioLength;
				}
				
				msg.msgId = "0";
				msg.name = myName;
				msg.defaultAvatar = defaultAvatar;
				// Time is kept in seconds, as in loaded messages; TimeClickListener multiplies it
				// back by 1000.
				msg.time = Calendar.getInstance().getTimeInMillis()/1000;
				if(myTxId != null && !myTxId.equals("0")){
					Bitmap avatarBitmap = imageLoader.loadAvatar(myTxId, new MsgAvatarCallback( msg ));
					headDrawable = new ImageDrawable(avatarBitmap);
				}
				msg.avatar = headDrawable;
				msg.txId = myTxId;
				msg.uid = udid;
				msg.isMine = true;
				// If the response has no msg_id, getString throws, and the catch reports a failure
				// without adding the copy.
				msg.msgId = ret.getString("msg_id");
				// When nothing has been loaded yet, there is no list to append to, so history is
				// fetched instead; it then includes the new message.
				if(messageList == null || messageAdapter == null)loadMoreMessages();
				else{
					messageList.add(msg);
					messageAdapter.notifyDataSetChanged();
				}
				
				if(listView != null && messageList != null)listView.setSelection(messageList.size()-1);
				
				// The audio fields are cleared after a success; otherwise the next text message
				// would be sent as audio again.
				msgEdit.setText("");
				audioId = null;
				audioLength = 0;
				sendState = 0;
			} else {
				// Shows the server's "msg" as the reason when a response exists.
				Toast.makeText(this, "发送失败." + (ret!=null?("原因:"  + ret.getString("msg")):""), Toast.LENGTH_SHORT).show();
			}
		} catch(Exception e){
			Logger.log(logTag, "" + ((e != null)?e.getLocalizedMessage():"null"));
			Toast.makeText(this, "发送失败！", Toast.LENGTH_SHORT).show();
		}
		
		return false;
	}

	/**
	 * Validates the content, marks a send as running, swaps the send button for the progress view,
	 * and posts the request. The result arrives asynchronously in sendListener.
	 */
	boolean sendMessage(String msg){
		// Empty text is rejected unless an uploaded clip is waiting. For example, msg "" with
		// audioId "abc" and length 5 goes on, while "" with audioId null shows the toast.
		if( msg == null || msg.length() == 0)
			if(audioId == null || audioId.equals("0") || audioLength <= 0){
				Toast.makeText(this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
				return false;
			}
		// A second tap while a request runs is ignored without any message.
		if(sending) return false;
		sending = true;
		pendingMsg = msg;

		sendingView.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		sendState = 1;
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("msg", msg);
			jsonObject.put("from_uid",udid +"");
			jsonObject.put("to_uid", otherUid);
			Log.e("特殊：", udid + "  " + otherUid);
			// xkind is "audio" only when both an id and a positive length are present.
			String xkind = (StringUtil.isNotEmpty(audioId) && audioLength > 0)?"audio":"";
					
			sendLoader.request(R.string.sns_send_msg_url, 
				new Object[]{"msg", msg, "xid", audioId, "xlen", audioLength, "xkind", xkind, 
				"uid", udid, "to_uid", otherUid, "gps_lng", gpsLng, "gps_lat", gpsLat, "addr", address} );

			
		} catch (Exception e) {
			Toast.makeText(this, "发送失败，原因：系统繁忙！", Toast.LENGTH_SHORT).show();
			Logger.log( logTag, "" + ((e != null)?e.getLocalizedMessage():"null"));
			return false;			
		}
		
		return true;
	}

	@Override
	public void onRequestStart() {}

	/**
	 * Each page is parsed into messageList here, before onResult updates the view.
	 */
	@Override
	public boolean onParse(JSONObject msgs) {
		appendMessages(msgs);
		return false;
	}

	/**
	 * Handles the end of a page request. On success it builds the adapter the first time or
	 * refreshes it; on failure it shows the reason. Either way, including after a swallowed
	 * exception, it clears loadingMore and hides the loading row.
	 */
	@Override
	public boolean onResult(JSONObject msgs) {
		try{
			if(msgs != null && msgs.getBoolean("ret")){
				// The first load scrolls to the last row, the newest message.
				if(messageAdapter == null){
					messageAdapter = new UserMsgChatAdapter(this, messageList);
					listView.setAdapter(messageAdapter);
					listView.setSelection(messageList.size()-1);
				} else{
					// Later loads prepend rows, so the list's saved scroll state is restored
					// around the refresh.
					Parcelable p = listView.onSaveInstanceState();
					messageAdapter.notifyDataSetChanged();
					listView.onRestoreInstanceState(p);
				}
				sendStatusBroadcast();
			} else {
				// A response with "not_have" true shows no error text.
				boolean notHave = false;
				try{ notHave = (msgs != null && msgs.getBoolean("not_have")); }catch(Exception e){}
				
				if(!notHave) {
					String retInfo = "";
					if(msgs  != null) retInfo = "原因：" + msgs.getString("msg");
					retInfoText.setText("无法加载用户消息!" +  retInfo);
					loadResultView.setVisibility(View.VISIBLE);
				}
			}
		} catch(Exception e){}

		
		loadingMore = false;
		loadingLayout.setVisibility(View.GONE);
		return false;
	}
	
	/**
	 * Loads only once at least pageSize rows are present, so an empty or short list at position 0
	 * triggers no extra request.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// reaching the top loads older messages
		if(firstVisibleItem == 0 && totalItemCount >= pageSize){
			if(!loadingMore) loadMoreMessages();
		}
      
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/**
	 * True from request until onResult, so scrolling to the top does not start overlapping page
	 * loads.
	 */
	boolean loadingMore = false;
	
	void loadMoreMessages() {
		// -2 means the previous page came back short and no older messages remain.
		if(pageIndex == -2 || loadingMore) return;
		loadingMore = true;
		loadingLayout.setVisibility(View.VISIBLE);
		loadResultView.setVisibility(View.GONE);
		lastCount = messageList == null?0:messageList.size();
		// The offset is counted in messages from the newest: the messages held, those sent here
		// included. For example, two pages of 10 and one message sent ask for 10 starting at 21.
		msgLoader.request( R.string.sns_get_msgs_url, 
				new Object[]{"uid", udid, "to_uid", otherUid, "begin", lastCount, "plen", pageSize} );
	}	

	/**
	 * Converts the response's "list" into MsgItems and prepends each, then decides whether more
	 * pages exist. A missing required field throws and ends parsing at that item, keeping the
	 * items already added and leaving pageIndex unchanged.
	 */
	void appendMessages(JSONObject jsonObject){
		try{
			if(jsonObject != null && jsonObject.getBoolean("ret")){
				JSONArray jsonMsgs = jsonObject.getJSONArray("list");
				// The list is created on the first page that parses, so a failed first load leaves
				// it null.
				if(messageList == null) messageList = new LinkedList<MsgItem>();
				
				// addFirst reverses the array order. For [a, b, c] the list becomes [c, b, a], so
				// the array's last element ends up at the top, above the older pages held before.
				for(int i = 0; i < jsonMsgs.length(); i++){
					JSONObject data = jsonMsgs.getJSONObject(i);
					MsgItem msg = new MsgItem();
					msg.content = data.getString("msg" );
					msg.time = data.getLong("time" );
					msg.uid = data.getString("uid" );
					msg.msgId = data.getString("msg_id" );
					msg.xid = data.getString("xid" );
					msg.xkind = data.getString("xkind" );
					try{
						// xlen is optional; if it is missing, only this field keeps its default.
						msg.audioLength = data.getLong("xlen" );
					}catch(Exception e){ e.printStackTrace(); }
					msg.defaultAvatar = defaultAvatar;
					// Messages from otherUid get the other user's avatar and name; any other uid,
					// null included, is treated as the user's own message.
					msg.txId = msg.uid!=null && msg.uid.equals(otherUid)?otherTxId:myTxId;
					msg.isMine = msg.uid == null || !msg.uid.equals(otherUid);
					msg.name = msg.uid!=null && msg.uid.equals(otherUid)?otherName:myName;
	
					
					ImageDrawable d = null;
					if(msg.txId != null && !msg.txId.equals("0")){
						Bitmap avatarBitmap = imageLoader.loadAvatar(msg.txId, new MsgAvatarCallback( msg ));
						d = new ImageDrawable(avatarBitmap);				
					}
					msg.avatar = d;
					messageList.addFirst(msg);
				}
	
				// A short page ends paging. For example, 7 items with pageSize 10 sets -2, while
				// exactly 10 increments pageIndex.
				if( jsonMsgs.length() < pageSize ) pageIndex = -2;
				else pageIndex++;
			} //if(jsonObject != null && jsonObject.getBoolean("ret"))
		}catch(Exception e){ 
			loadFailed = false;
			Logger.log( logTag, "" + e.getMessage() );
		}
	} //appendMessages()
	
	
	/**
	 * The position indexes messageList directly. The user's own messages open the user's home
	 * page, and anyone else's opens that user's page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MsgItem msg = messageList.get(position);
		if(msg.uid != null && msg.uid.equals(udid)) 
			startActivity( new Intent( this, UserHomeActivity.class ) );
		else {
			Intent intent = new Intent( this, LbbsUserHomeActivity.class );
			intent.putExtra("name", msg.name);
			intent.putExtra("tx_id", msg.txId);
			intent.putExtra("uid", msg.uid);
			startActivity(intent);
		}

	} //onItemClick()
	
	/**
	 * State of the single current playback, shared by every VoiceClickListener through the
	 * activity.
	 */
	boolean playing = false;
	String playingMsgId = null;
	MsgItem playingMessage = null;
	View playingView = null;


	@Override
	public void onPause(){
		stopPlayback();
		super.onPause();
	}
	
	/**
	 * Resets the shared playback state, stops and releases the player, and puts the static record
	 * icon back on the row that was playing.
	 */
	void stopPlayback(){
		playing = false;
		playingMsgId = null;
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(playingView != null) {
			// The background is an AnimationDrawable only once playback reached onPrepared;
			// otherwise the cast fails and is ignored.
			try{ ((AnimationDrawable)playingView.getBackground()).stop(); } catch(Exception ex){}
			playingView.setBackgroundResource( 
					playingMessage.isMine?R.drawable.friend_me_record:R.drawable.friend_you_record);
	    }
	}
	
	/**
	 * Click handler for one voice message row; it plays or stops that message's clip using the
	 * activity's shared player.
	 */
	public class VoiceClickListener implements View.OnClickListener{
		final UserMsgActivity outer = UserMsgActivity.this;
		MsgItem message = null;
		View view = null;
		
		public VoiceClickListener(MsgItem msgItem, View v){
			message = msgItem;
			view = v;
		}

		@Override
		public void onClick(View v) {
			if(message != null){
				// Tapping the message that is playing stops it. While the clip is still being
				// fetched, mediaPlayer is null, so a second tap starts the fetch again.
				if(playing && playingMsgId != null && playingMsgId.equals(message.msgId) && mediaPlayer != null){
					stopPlayer();
				}else{
					// Any other playback is stopped first, so only one clip plays at a time.
					if(playing) stopPlayback();
					
					playing = true;
					playingMsgId = message.msgId;
					playingView = view;
					playingMessage = message;
					
					// A non-null returned path is played at once. The callback plays the path when
					// the cache reports success, and a load error resets the playback state.
					String filePath = audioCache.loadAudio( "" + message.xid, new AudioFileCache.AudioLoadCallback(){
						@Override
						public void loadAudioSuccess(String id, String filePath, boolean cached) {
							playAudio(filePath);
						}
						@Override
						public void loadAudioError(String id, String errMsg) {
							stopPlayer();
						} });
					if(filePath != null) playAudio( filePath );
				}
			}
		} //onClick()
		
		/**
		 * Plays the file asynchronously. onPrepared starts the sound and swaps the row's
		 * background for the animated icon, while completion or an error calls stopPlayer to
		 * restore the static icon.
		 */
		void playAudio(String filePath){
			if(filePath != null){
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnErrorListener( new MediaPlayer.OnErrorListener(){
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						stopPlayer();
						return false;
					}
				});
				mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlayer();
					}
				});
				mediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener(){
					@Override
					public void onPrepared(MediaPlayer player) {
						player.start();
						view.setBackgroundResource( 
								message.isMine?R.anim.anim_me_record:R.anim.anim_you_record);
					    ((AnimationDrawable) view.getBackground()).start();
						
					}
				});
				// A setup exception goes through failPlayer, not stopPlayer, so the player is
				// released first.
				try {
					mediaPlayer.setDataSource( filePath );
					mediaPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					failPlayer();
				} catch (SecurityException e) {
					e.printStackTrace();
					failPlayer();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					failPlayer();
				} catch (IOException e) {
					e.printStackTrace();
					failPlayer();
				}
			} else stopPlayer();
		}
		
		/**
		 * Releases the player and sets the field to null before stopPlayback runs, so stopPlayback
		 * does not call stop() on a player that never prepared.
		 */
		private void failPlayer(){
			if(mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
			stopPlayer();
		}
		
		void stopPlayer(){
			stopPlayback();
		}		
	} //class VoiceClickListener
	
	/**
	 * Shows a message's send time in a dialog. Stored seconds become milliseconds, for example 60
	 * becomes 60000.
	 */
	public class TimeClickListener implements View.OnClickListener{
		MsgItem message = null;
		
		public TimeClickListener(MsgItem m){ message = m; }

		@Override
		public void onClick(View v) {
			if(message != null){
				new AlertDialog.Builder(UserMsgActivity.this)
				.setMessage("时间：" + TimeUtil.formatTime(message.time*1000))
				.setPositiveButton("确定", null)
				.create().show();
			}
		} //onClick()
	} //TimeClickListener 
	
	/**
	 * Opens the home page of the user behind a message avatar.
	 */
	public class AvatarClickListener implements View.OnClickListener{

		MsgItem message = null;
		
		public AvatarClickListener(MsgItem msgItem){
			message = msgItem;
		}
		
		@Override
		public void onClick(View v) {
			// The user's own avatar opens the user's home page with user_start set; any other
			// avatar opens that user's page with uid, name and tx_id.
			if( message != null && message.isMine ){
				Intent intent = new Intent(UserMsgActivity.this, selnotia.basic.UserHomeActivity.class);
				intent.putExtra("user_start", true);
				startActivity( intent );
			} else if( message != null ){
				Intent intent = new Intent(UserMsgActivity.this, LbbsUserHomeActivity.class);
				intent.putExtra("uid", message.uid);
				intent.putExtra("name", message.name);
				intent.putExtra("tx_id", message.txId);
				startActivity( intent );
			} else{
				Toast.makeText(UserMsgActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
			}
		} //onClick()
	} //AvatarClickListener
	
	/**
	 * Replaces a message's avatar once the loader delivers a bitmap.
	 */
	public class MsgAvatarCallback implements ImageCallback{
		MsgItem message = null;
		
		public MsgAvatarCallback(MsgItem msg){
			message = msg;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(bitmap != null){
				final ImageDrawable imageDrawable = new ImageDrawable(bitmap);
				// The field is assigned on the main thread through uiHandler. It only updates
				// message.avatar and requests no list redraw.
				uiHandler.post(new Runnable(){
					@Override
					public void run() {
						if( message != null) message.avatar = imageDrawable;
					}
				});
			} //if(bitmap != null)
		} //onImageLoaded()
	} //MsgAvatarCallback 
	
	/**
	 * Replaces the header avatar's background once the loader delivers a bitmap; the change is
	 * posted to the main thread.
	 */
	public class HeaderAvatarCallback implements ImageCallback{
		View view = null;
		
		public HeaderAvatarCallback(View v){
			view = v;
		}

		@Override
		public void onImageLoaded(Bitmap bitmap) {
			if(bitmap != null){
				final ImageDrawable imageDrawable = new ImageDrawable(bitmap);
				uiHandler.post(new Runnable(){
					@Override
					public void run() {
						if(view != null) view.setBackgroundDrawable( imageDrawable );
					}
				});
			} //if(bitmap != null)
		} //onImageLoaded()
	} //HeaderAvatarCallback 	
	
	
	
	JSONObject lastSendResult = null;
	
	/**
	 * Listener for sendLoader; it turns each send response into UI updates.
	 */
	HttpRequester.RequestListener sendListener = new HttpRequester.RequestListener(){

		@Override
		public void onRequestStart() {}

		@Override
		public boolean onParse(JSONObject result) {
			return false;
		}

		@Override
		public boolean onResult(JSONObject data) {
			// The flag and button are restored before onSendResult, so any outcome, including a
			// failure or an exception inside it, allows another send.
			sending = false;
			sendingView.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			onSendResult(data);
			return false;
		} //onResult()
	}; //sendListener=new HttpRequester.RequestListener()
	
}
