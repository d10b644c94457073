/*
 * Shows the posts of one circle, picked by the "cid" intent extra, as a list that pages older
 * posts in at the top and lets the user post text or audio. onCreate sets up the views, reads the
 * user's stored card, builds both info dialogs, resets paging and requests the first page. Loading
 * and sending each post an HTTP request with a callback object. Their results are read back from
 * msgsResult and sendResult by handleMsgsResult, showMsgsResult and handleSendResult. A
 * loading-status header sits at list position 0, so list positions run one ahead of msgList
 * indices.
 */
package selnotia.circle;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.lbbs.TextChecks;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.AudioTextRecord;
import selnotia.widget.LoadingStatusLayout;
import selnotia.widget.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//通讯录发言
public class CircleMsgActivity extends SelnotiaBaseActivity 
    implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener { 
	
	public static String TAG = "CircleMsgActivity-TAG";
	
    	
	View sendButton = null;
	ListView listView = null;
	
	AudioTextRecord audioRecord = null;
	
	LoadingStatusLayout loadingStatus = null;
	View loadingView = null;
	TextView loadText = null;
	
	View loadResultView = null;
	TextView retInfoText = null;
	View refreshView = null;
	View refreshListView = null;
	
	View loadingMoreView = null;	
	
	/**
	 * Kept oldest first: each loaded page is inserted at index 0 and the user's own post is
	 * appended at the end. Stays null until the first page or post arrives.
	 */
	private List<CircleMessage> msgList = null;	
	MessageListAdapter msgAdapter = null;
	
	String circleId = null;
	/**
	 * Zero-based index of the next page to request. The value -2 means the server has no older
	 * posts, and loadMsgs then returns at once.
	 */
	int pageNo = 0;
	int pageSize = 15;
	/**
	 * Before a request this holds the current list size, which picks full-screen or header
	 * loading. After a successful parse it holds how many posts that page added, which is used to
	 * keep the scroll position.
	 */
	int fetchedCount = 0;
	
	/**
	 * Parsed from the key-value store. When null, a successful send is not shown in the list.
	 */
	JSONObject myCard = null;
	
	AvatarLoader imageLoader = null;
	Drawable defaultAvatar = null;
    
	boolean hasMoreMsgs = false;
	
	//发送发言
	boolean sending = false;
	JSONObject sendResult = null;
	/**
	 * Text of the post in flight, kept so handleSendResult can show it locally without reloading.
	 */
	String pendingMsg = null;
    /**
     * Created while the activity is constructed, so it is bound to the constructing thread and
     * runs posted work there.
     */
    final Handler handler = new Handler();
    
    /**
     * Wraps handleSendResult so the send result can be processed by posting it to handler.
     */
    final Runnable sendResultTask = new Runnable(){
		@Override
		public void run(){
			handleSendResult();
		}
	};
    
	/**
	 * These three hold the draft carried from one AudioTextRecord to the next, so reopening the
	 * send dialog keeps recorded audio and typed text.
	 */
	String audioId = null;
	String draftText = null;
	long audioLen = 0;		
	
	//载入发言
    boolean isLoading = false;
    JSONObject msgsResult = null;
	
	final Runnable loadMsgsTask = new Runnable(){
		@Override
		public void run(){
			showMsgsResult();
		} 
	};    
	
	//用户信息对话框
	MessageDialog userInfoDialog = null;
	/**
	 * Assigned by both dialog builders. After onCreate it refers to the message dialog's view,
	 * while the user-info dialog keeps the body it was given.
	 */
	View dialogView = null;
	TextView nameText;
	TextView descText;
	TextView phoneText;
	TextView shortNumText;
	TextView qqText;
	TextView emailText;
	TextView homeAddrText;
	
	
	//发言对话框
	MessageDialog msgInfoDialog = null;
	View spareView = null;
	TextView msgNameText;
	TextView msgDescText;
	TextView msgPhoneText;
	TextView msgShortNumText;
	TextView msgQqText;
	TextView msgEmailText;
	
	TextView msgText = null;
	AudioPlayLayout audioPlayLayout = null;
	View delNoticeView = null;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	      		
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.circle_bbs);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        imageLoader = new AvatarLoader(this);
		defaultAvatar = getResources().getDrawable(R.drawable.nm);
        
        readCid();
		
		initViews();	

		loadMyCard();
		
		initUserInfoDialog();
		initMsgInfoDialog();
		
		// Resets paging so the first request asks from offset 0 and uses the full-screen loading
		// view.
		resetState();
		
        loadMsgs();
        
	}	
	
	void readCid(){
		circleId = this.getIntent().getStringExtra("cid");		
	}
	
	//读取存储的名片信息
	void loadMyCard(){
		
		// The card is stored per user id under the "mycard_info:" prefix.
		String myCardInfo = kvStore.getValue("mycard_info:" + udid);
		
		// A missing or malformed entry ends up in the catch and leaves myCard null.
		try{
			myCard = new JSONObject(myCardInfo);
		} catch(Exception ex){
			myCard = null;
			Logger.log(TAG, "" + ex.getLocalizedMessage());
		}		
		
	}
	
	/**
	 * Clears the list, adapter and paging counters, so the next loadMsgs starts from offset 0 as
	 * if nothing were loaded.
	 */
	void resetState(){
		msgList = null;
		msgAdapter = null;
		pageNo = 0;
		fetchedCount = 0;		
	}
	
	void initViews(){
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		loadingStatus = new LoadingStatusLayout(this);
		// The header takes position 0, which is why onItemClick and the scroll selections offset
		// by one.
		listView.addHeaderView(loadingStatus);
		
		sendButton = findViewById(R.id.send_msg);
		sendButton.setOnClickListener(new SendButtonClickListener(this));
		
		loadingView = findViewById(R.id.loading);
		loadText = (TextView) findViewById(R.id.loadText);
		
		loadResultView = findViewById(R.id.load_result);
		retInfoText = (TextView) findViewById(R.id.ret_info);
		
		refreshView = findViewById(R.id.refresh);
		refreshListView = findViewById(R.id.refresh_list);
		// One listener instance serves both refresh controls.
		MsgRefreshClickListener refreshListener = new MsgRefreshClickListener(this);
		refreshView.setOnClickListener(refreshListener);
		refreshListView.setOnClickListener(refreshListener);
		

		loadingMoreView = findViewById(R.id.loading_more);					

	}
	
	public void onResume(){
		super.onResume();
		
	}
	

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(TAG, "onActivityResult: req:" + requestCode + " ret:" + resultCode + " intent:" + data);
		
		// Request codes above 100 refresh the upload widget when it has no upload layout. A
		// RESULT_OK result with a layout is forwarded to that layout and then refreshed. Both
		// branches can run for the same result.
		if(requestCode > 100){
			if(audioRecord != null && (audioRecord.getImgUploadWidget().getImgUploadLayout() == null)){
				audioRecord.getImgUploadWidget().refresh();
			}
		}
		
		if(resultCode == RESULT_OK){
			if(audioRecord != null && (audioRecord.getImgUploadWidget().getImgUploadLayout() != null)){
				audioRecord.getImgUploadWidget().getImgUploadLayout().onActivityResult(requestCode, resultCode, data);	
				audioRecord.getImgUploadWidget().refresh();		
			}
		}
	}		
	
	/*
	 * 发言窗口
	 */
	void showSendDialog(){	
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// Saves the previous recorder's audio and text before it is replaced, so an unsent draft
		// survives closing the dialog.
		if(audioRecord != null){
			audioId = audioRecord.getAudioId();
			audioLen = audioRecord.getAudioLen();
			draftText = audioRecord.getText();
		}
		
		audioRecord = new AudioTextRecord(this);
		audioRecord.setActivity(this);
		audioRecord.setInitInfo(new AudioTextRecord.InitInfo(udid, "circle_msg", true, false));
		// Restores the saved draft into the new recorder.
		audioRecord.setAudioInfo(draftText, audioId, audioLen);
		
		MessageDialog msgDialog = MessageDialog.create(this);
        msgDialog.setTitle("发言");
        msgDialog.setBody(audioRecord);
        msgDialog.setButton(1, new SendMsgConfirmListener(this));
		
        msgDialog.show();
	}	
	

	/*
	 * 发送发言
	 */
	void sendMessage(String msg){
		// Rejects the post only when there is no usable clip (an id and a length above zero) and
		// no text that TextChecks accepts. A clip alone or text alone is enough.
		if( (audioRecord.getAudioId() == null || audioRecord.getAudioLen() <= 0) &&
			(!TextChecks.isValidText(msg))){
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle("发言不能为空")
			.setMessage("请输入两个字符以上文字或者一段语音。")
			.setPositiveButton("确定", null)
			.create();
			dialog.show();			
			return;
		}
		
		if(sending){
			return;
		}

		sending = true;

		pendingMsg = msg;
		
		HttpAsyncClient httpClient = new HttpAsyncClient(kvStore);
		// The name is sent empty. For a text-only post the recorder's id and length are sent as
		// they are.
		httpClient.postByResource(R.string.send_circle_msg_url,
				new SendMsgCallback(this),
				"cid", circleId,
				"uid", this.udid,
				"msg", msg,
				"name", "",
				"xid", audioRecord.getAudioId(),
				"xlen", audioRecord.getAudioLen(),
				"xkind", "audio");
	}
	
	void handleSendResult(){
		JSONObject ret = sendResult;
		
        try{
    		// A null result or ret false goes to the failure toast. getString throws on missing
    		// keys, and the outer catch logs that.
    		if(ret != null && ret.getBoolean("ret")){
    			
    			Toast.makeText(this, "发表成功！", Toast.LENGTH_SHORT).show();		

    			// Builds a local copy of the sent post from the stored card, so it appears without
    			// reloading.
    			CircleMessage msg = new CircleMessage();
    			msg.circleId = circleId;
    			
    			if(myCard != null){    				
    				msg.desc = myCard.getString("desc");
    				msg.email = myCard.getString("email");
    				msg.homeAddr = myCard.getString("home_addr");
    				msg.text = pendingMsg;
    				// The id "-1" marks a post built locally rather than loaded from the server.
    				msg.msgId = "-1";
    				msg.name = myCard.getString("name");
    				msg.phone = myCard.getString("phone");
    				msg.qq = myCard.getString("qq");
    				// Whole seconds since the epoch: 5,999 ms gives 5.
    				msg.sendTime = Calendar.getInstance().getTimeInMillis()/1000;
    				msg.shortNum = myCard.getString("short_num");
    				msg.uid = udid;
    				
    				msg.avatarId = kvStore.getValue("user-img-id");
    				
    				// A null id or "0" uses the default avatar. Otherwise the loader's result is
    				// wrapped and AvatarLoadCallback swaps in the real image later.
    				if(msg.avatarId != null && !msg.avatarId.equals("0")){			    
    					msg.avatar = new ImageDrawable(
    							imageLoader.loadAvatar(msg.avatarId, new AvatarLoadCallback(msg)));
    				}else{
    					msg.avatar = defaultAvatar;
    				}    		
    				
    				msg.audioId = audioRecord.getAudioId();
    				msg.audioLen = audioRecord.getAudioLen();
    				msg.audioKind = "audio";            		
    				
            		
            		// Appended at the end because the list runs oldest first. With the header at
            		// position 0, position size() is the last post.
            		if(msgList != null){
            			msgList.add(msg);
            			msgAdapter.notifyDataSetChanged();
                		listView.setSelection(msgList.size());		              			
            		}else{
                		// The first post in a circle with no loaded list creates the list and
                		// adapter, and hides the empty-state and loading views.
                		msgList = new ArrayList<CircleMessage>();
                		msgList.add(0, msg);
                		
                		msgAdapter = new MessageListAdapter(this, msgList);
                		listView.setAdapter(msgAdapter);              			
            			
            			loadingView.setVisibility(View.GONE);
                		loadResultView.setVisibility(View.GONE);
                		loadingStatus.hideStatus();                			
                	}
    			}
    			
    			if(audioRecord != null){
    				// Clears the recorder's draft after a successful send, so the next dialog does
    				// not carry it over.
    				audioRecord.setAudioInfo(null, null, 0);
    			}
    		}else{
    			Toast.makeText(this, "发表失败！" + 
    					(ret != null ? "原因:" + ret.getString("msg") : ""), Toast.LENGTH_SHORT).show();			
    		}	            	
        }catch(Exception ex){
        	Logger.log(TAG, "" + ex.getLocalizedMessage());
        	ex.printStackTrace();
        }		
		
	}	
	
	
	/*
	 * 获取发言
	 */
	final void loadMsgs() {
		Logger.log(TAG, "into getCircleMsgs: pno:" + pageNo);		
		
		// Paging already reached the oldest post, so no request is made.
		if(pageNo == -2){
			hasMoreMsgs = false;	
			return;
		}
		
		if(isLoading){
			return;
		}

		isLoading = true;
    		
		// Offset of the requested page: pageNo 2 with pageSize 15 asks from post 30.
		int cnt = pageNo * pageSize;
		
		fetchedCount = (msgList == null ? 0 : msgList.size());
		
		loadingStatus.hideStatus();
		
		// An empty list shows the full-screen loading view. Otherwise only the list header shows
		// progress, so existing posts stay visible.
		if(fetchedCount == 0){
			loadingView.setVisibility(View.VISIBLE);
			loadResultView.setVisibility(View.GONE);		
		}else{
			loadingStatus.showLoading();
		}		
		
		HttpAsyncClient httpClient = new HttpAsyncClient(kvStore);
    	httpClient.postByResource(R.string.get_circle_msgs_url, 
    			new MsgsLoadCallback(this),
    			"cid", circleId,
    			"begin", cnt, 
    			"len", pageSize);	
	}
		
	void handleMsgsResult(){
		JSONObject ret = msgsResult;	
		
        if(ret != null){
        	try{
	            if(ret.getBoolean("ret")){
	            	JSONArray array = ret.getJSONArray("list");
	            	// Reset so an empty page reports zero added posts to showMsgsResult.
	            	fetchedCount = 0;
	            	if(array != null && array.length() > 0){
	            		if(msgList == null){
	                		msgList = new ArrayList<CircleMessage>();              		
	                	}
	            		
	            		fetchedCount = array.length();
	            		
		            	for(int i = 0; i < array.length(); i++){
		            		JSONObject obj = array.getJSONObject(i);	            			
		            		
		            		CircleMessage msg = new CircleMessage();
		            		msg.msgId = obj.getString("msg_id");
		            		msg.circleId = circleId;
		            		msg.sendTime = obj.getLong("send_time");
		            		msg.uid = obj.getString("uid");
		            		msg.name = obj.getString("name");
		            		msg.desc = obj.getString("desc");
		            		msg.email = obj.getString("email");
		            		msg.homeAddr = obj.getString("home_addr");
		            		msg.phone = obj.getString("phone");
		            		msg.qq = obj.getString("qq");
		            		msg.text = obj.getString("msg");	                				                		
		            		msg.avatarId = obj.getString("tx_id");
		            		
		            		// Audio fields are optional. A missing key only prints a trace, and
		            		// the post is kept without audio.
		            		try{
				            	msg.audioId = obj.getString("xid");
				            	msg.audioLen = obj.getLong("xlen");
				            	msg.audioKind = obj.getString("xkind");		
		            		}catch(Exception ex){
		            			ex.printStackTrace();
		            		}
		            		
		            		// Same avatar rule as for a sent post: a null id or "0" uses the
		            		// default image.
		            		if(msg.avatarId != null && !msg.avatarId.equals("0")){			    
		            			msg.avatar = new ImageDrawable(
		            					imageLoader.loadAvatar(msg.avatarId, new AvatarLoadCallback(msg)));
		            		}else{
		            			msg.avatar = defaultAvatar;
		            		}		                		
		            		
		            		// Inserting each item at index 0 puts the page above existing posts
		            		// and reverses its order: array [A,B,C] on list [X] gives [C,B,A,X].
		            		msgList.add(0, msg);
		            	}
		            	
		            	loadResultView.setVisibility(View.GONE);
	            	}
	            	
	            	// A short page ends paging. With pageSize 15, a page of 15 moves pageNo to the
	            	// next page, while a page of 7 sets -2.
	            	if(array != null && array.length() < pageSize){
	            		pageNo = -2;
	            	}else{
	            		pageNo++;
	            	}
    	
	            }
        	} catch(Exception ex){
            	Logger.log(TAG, "" + ex.getLocalizedMessage());	
            	ex.printStackTrace();            	
            }
        }
	}	    
    
	void showMsgsResult(){
    	try{
			loadingStatus.hideStatus();
    		
	    	// Success with a list either creates the adapter on the first load or refreshes the
	    	// existing one.
	    	if(msgsResult != null && msgsResult.getBoolean("ret") && msgList != null){    			
		    		if(msgAdapter == null){	    		
		                msgAdapter = new MessageListAdapter(this, msgList);
		                listView.setAdapter(msgAdapter);
		    		}else{
		    			msgAdapter.notifyDataSetChanged();
		    		}
			    	
		    		listView.setOnItemClickListener(this);
		    		listView.setOnScrollListener(this);			            	
		            
	        		// New posts were inserted at the front and the header is at position 0, so
	        		// position fetchedCount is the last newly loaded post. This keeps the view
	        		// near where the old top was instead of jumping.
	        		listView.setSelection(fetchedCount);
	        		
		    }else{    
		        //一条发言也没获取到
		        if(fetchedCount <= 0){
		        	// Nothing in the list yet: a successful response or a "not_have" flag shows
		        	// the empty-circle text, and anything else shows the failure with the server's
		        	// reason.
		        	if(msgsResult != null && (msgsResult.getBoolean("ret") || msgsResult.optBoolean("not_have"))){
		        		retInfoText.setText("本通讯录尚无成员灌水，点“发言”您将坐上沙发！");
		        	}else{
		        		String info = "";
		        		if(msgsResult != null){
		        			info = "原因：" + msgsResult.getString("msg");
		        		}
		        		retInfoText.setText("无法获取灌水纪录！" + info);
		        	}
		        	loadResultView.setVisibility(View.VISIBLE);        		
		        }else{
		        	// Posts are already shown. A "not_have" flag ends paging quietly, and other
		        	// failures appear only in the list header.
		        	if( this.msgsResult != null && msgsResult.optBoolean("not_have")){        		
		        		//没有更多了
		        		pageNo = -2;
		        	}else{        		
		        		String info = "";
		        		if(msgsResult != null){
		        			info = "原因:" + msgsResult.getString("msg");        		
		        		}
		        		
		        		loadingStatus.showError("无法获取灌水纪录！" + info);            		
		        	}
		        }
		    }			
    	
    	} catch(Exception ex){
    		// Builds the log text defensively, so a failure while reading the message cannot
    		// escape the catch.
    		String msg = "";
            try{
            	msg = (ex != null ? ex.getLocalizedMessage() : "null");
            } catch(Exception ex2){
            }
    		
    		Logger.log(TAG, msg);
        }
		
	}	
	
	
	
	/*
	 * 点击发言，显示发言信息（列表第一项是加载状态头部）
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Subtracts the header at position 0. Tapping the header gives -1 and is ignored.
		int i = arg2 - 1;
		
		if(i >= 0 && msgList != null && msgList.size() > i){
			showMsgInfo(msgList.get(i));
			if(msgInfoDialog != null){
				msgInfoDialog.show();
			}else{
				Logger.log(TAG, "msgInfoDialog is null");
			}
		}			
	}	
	
	void initUserInfoDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);		
        
        dialogView = inflater.inflate(R.layout.circle_user_info, null);
        
        nameText = (TextView) dialogView.findViewById(R.id.name);
        descText = (TextView) dialogView.findViewById(R.id.desc);
        phoneText = (TextView) dialogView.findViewById(R.id.phone);
        shortNumText = (TextView) dialogView.findViewById(R.id.short_num);
        qqText = (TextView) dialogView.findViewById(R.id.qq);
        emailText = (TextView) dialogView.findViewById(R.id.email);
        homeAddrText = (TextView) dialogView.findViewById(R.id.home_addr);
  
        userInfoDialog = MessageDialog.create(this);
        userInfoDialog.setTitle("查看通讯录");
        userInfoDialog.setBody(dialogView);
        
	}

	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		Logger.log(TAG, "firstVisibleItem:" + arg1 +
    			" visibleItemCount:" + arg2 + "  " +
    					"totalItemCount:" + arg3);
		
		// Loads older posts once the header at the top is visible and the list is non-empty. The
		// size check skips this when the list holds less than one page. isLoading and the -2
		// sentinel stop repeated requests.
		if(arg1 == 0 && arg3 != 0){
			if(msgList != null && msgList.size() >= pageSize){
				loadMsgs();
			}
		}
		
	}	
	

	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
		
	}
	
	
	void initMsgInfoDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		
        dialogView = inflater.inflate(R.layout.circle_msg_info, null);
        
        msgNameText = (TextView) dialogView.findViewById(R.id.name);
        msgPhoneText = (TextView) dialogView.findViewById(R.id.phone);
        msgShortNumText = (TextView) dialogView.findViewById(R.id.short_num);
        msgQqText = (TextView) dialogView.findViewById(R.id.qq);
        msgDescText = (TextView) dialogView.findViewById(R.id.desc);
        msgEmailText = (TextView) dialogView.findViewById(R.id.email);
        msgText = (TextView) dialogView.findViewById(R.id.msg);
        delNoticeView = dialogView.findViewById(R.id.del_notice);
        audioPlayLayout = (AudioPlayLayout) dialogView.findViewById(R.id.audio_play);
        // Audio stays hidden until showMsgInfo finds a valid clip for the chosen post.
        audioPlayLayout.setVisibility(View.GONE);
        
        msgInfoDialog = MessageDialog.create(this);
        msgInfoDialog.setTitle("查看发言");
        msgInfoDialog.setBody(dialogView);
        
	}	
	
	/**
	 * Bound to one post. A click fills the shared message dialog for it and opens it, set to close
	 * on the next click.
	 */
	public class MsgInfoClickListener implements View.OnClickListener {			
		CircleMessage msg = null;
		
		public MsgInfoClickListener(CircleMessage msg){				
			this.msg = msg;
		}

		public void onClick(View v) {
			if(msg != null){
				showMsgInfo(msg);
				if(msgInfoDialog != null){
					msgInfoDialog.setCloseOnClick(true);
					msgInfoDialog.show();
				}else{
					Logger.log(TAG, "msgInfoDialog is null");
				}				
			}
		}
	}	
	
	/**
	 * Refills the single shared message dialog for the given post. Concatenating with "" shows a
	 * null field as the text "null". Private-message and SMS buttons are added again on each call,
	 * with listeners bound to this post.
	 */
	void showMsgInfo(CircleMessage msg){
		if(msg != null){
    		msgNameText.setText(Html.fromHtml("<u>" + msg.name + "</u>"));
    		msgNameText.setOnClickListener(new MsgNameClickListener(this,msg));
    		
    		msgInfoDialog.addButton("发送私信", 1, new PrivateMsgClickListener(this, msg));
    		msgInfoDialog.addButton("发送短信", 2, new MsgSmsClickListener(this, msg));    		
    		
    		msgInfoDialog.setButtonsVisibility(View.VISIBLE);
    		
    		msgQqText.setText("" + msg.qq);
    		msgDescText.setText("" + msg.desc);
    		msgEmailText.setText("" + msg.email);
    		
    		msgText.setText("" + msg.text);
    		
    		audioPlayLayout.setAudio(msg.audioId, msg.audioLen);
    		// Shows the player only when the post carries audio the layout accepts.
    		if(audioPlayLayout.isAudioValid()){
    			audioPlayLayout.setVisibility(View.VISIBLE);
    		}else{
    			audioPlayLayout.setVisibility(View.GONE);
    		}    		
    		
    	}
	}	
			
	/**
	 * One callback per post. It replaces the post's placeholder drawable when a bitmap arrives,
	 * and requests a list refresh even when the bitmap is null.
	 */
	public class AvatarLoadCallback
    	implements ImageCallback {
		
    	CircleMessage msg = null;
    	
    	public AvatarLoadCallback(CircleMessage msg){
    		this.msg = msg;
    	}

		@Override
		public void onImageLoaded(Bitmap imageBitmap) {
			if(msg != null){
				if(imageBitmap != null){
					msg.avatar = new ImageDrawable(imageBitmap);
				}
				
				// The handler was created on the UI thread when the activity was constructed.
				// Posting through it moves the follow-up work off the loader's callback thread.
				handler.post(new MsgAvatarRefreshRunnable(CircleMsgActivity.this));				
			}
			
		}    	   	
    } 	

	
}
