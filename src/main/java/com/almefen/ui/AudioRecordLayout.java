/*
 * Records a voice message and uploads it. A touch listener on the send button drives the flow;
 * startRecording creates a timestamped temp file through AudioRecorder, shows a popup with a wave
 * animation, and starts a PopupTimerThread that posts elapsed-time updates every 500 ms while the
 * popup is visible. sendAudio first lets the RecordListener take over; otherwise it renames the
 * file with its duration, shows a loading window and uploads through HttpAsyncClient to saveUrl.
 * handleUploadResult reads the JSON in uploadResult and reports success or failure to the
 * listener. startTime, endTime, recorder, sending and popWindow are shared across these steps;
 * popWindow must be built by initPopup before startRecording, which shows or dismisses it without
 * a null check.
 */
package com.almefen.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.audio.AudioFileCache;
import selnotia.audio.AudioRecorder;
import selnotia.store.PrefStore;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;

import java.io.File;

import org.json.JSONObject;

public class AudioRecordLayout extends LinearLayout
{
	/**
	 * Same value as AudioPlayLayout's tag, so logs from both widgets appear under one tag.
	 */
	public static String TAG = "AudioPlayLayout-TAG";
	
	View sendButton = null;
	ImageView waveView = null;
	PopupWindow popWindow = null;
	PopupWindow loadingWindow = null;
	AudioRecorder recorder = null;
	AudioFileCache audioCache = null;
	
	MediaPlayer player = null;
	
	TextView timeText = null;
	TextView popTimeText = null;
	
	RecordListener listener = null;
	
	HttpAsyncClient uploader = null;
	PrefStore audioStore = null;
	
	View rootView = null;
	Context context = null;
	String tag = null;
	String fileNamePart = null;
	String userName = null;
	boolean flagT = false;
	boolean flagU = false;
	
	final Handler handler = new Handler();
	/**
	 * Duration is endTime minus startTime in milliseconds: a start of 1000 and an end of 4500 give
	 * 3500, the length passed to onBeforeSend and renameFile.
	 */
	long startTime = 0L;
	long endTime = 0L;
	
	View popView = null;
	/**
	 * Cleared whenever the popup is hidden through hidePopup or showAudioPopWin(true).
	 */
	boolean recording = false;
	
	/**
	 * Replaced with a new instance on each successful start, since a Java Thread can be started
	 * only once.
	 */
	PopupTimerThread recordThread = new PopupTimerThread();
	JSONObject uploadResult = null;
	String uploadUrl = null;
	/**
	 * Once true, sendAudio skips the upload, which blocks a second upload while one is pending.
	 */
	boolean sending = false;
	
	/**
	 * Like handler, bound to the constructing thread; time-label updates from PopupTimerThread are
	 * posted here so views are touched on that thread.
	 */
	final Handler uiHandler = new Handler();
	
	final Runnable uploadResultTask = new UploadResultRunnable(AudioRecordLayout.this);
	
 	public static interface RecordListener
    {
 		public void onRecordStart();
 		// 返回true表示由监听者自行处理发送..
    	public boolean onBeforeSend(boolean toStartAction, String audioId, long len, String path);
        /**
         * On success msg, audioId and len come from the server reply; on failure audioId is null
         * and len is 0.
         */
        public void onSendResult(boolean status,String msg,String audioId,long len);
    }
 	
 	/**
 	 * Field initializers run before the constructor body, so initViews can already assign this
 	 * default.
 	 */
 	RecordListener defaultListener = new DefaultRecordListener(AudioRecordLayout.this);
	
	public AudioRecordLayout(Context context, AttributeSet attrs) {
		super(context,attrs);

		// Stored before initViews, which inflates the layout and builds helpers with this context.
		this.context = context;
		initViews();
	}
	
	public AudioRecordLayout(Context context) {
		super(context);

		this.context = context;
		initViews();
	}
	
	// 指定上载的路径，userName,及文件类别名称..
	public void setRecordInfo( String userName,String fileNamePart,String url) {
		
		 this.userName = userName;
		 this.fileNamePart = fileNamePart;
		 setSaveUrl(url);
	}
	
	/**
	 * A null url falls back to the same resource-built upload address that initViews sets by
	 * default.
	 */
	void setSaveUrl(String url) {
		if( url == null ) {
			this.saveUrl = new ServicePathManager(this.context)
			.buildUrl(R.string.comm_up_audio_url);
		} else {
			this.saveUrl = url;
		}
	}
		
	String saveUrl;
	void initViews() {
		// Inflation must come first so bindSendButton can find the send_audio view.
		LayoutInflater.from(context).inflate( R.layout.audio_record_posted, AudioRecordLayout.this, true);
		
		audioStore = new PrefStore(context);
		uploader = new HttpAsyncClient(audioStore);

		listener = defaultListener;
		
		audioCache = new AudioFileCache(context);
		
		// The widget itself anchors both popups when they are shown at screen centre.
		this.rootView = AudioRecordLayout.this;
		
		saveUrl = new ServicePathManager(this.context)
	   	 .buildUrl(R.string.comm_up_audio_url);
		
		bindSendButton();
	}
	
	void bindSendButton() {
		sendButton = findViewById(R.id.send_audio);
		// Without a send_audio view the widget has no way to start recording.
		if( sendButton != null ) {
			sendButton.setOnTouchListener( new SendTouchListener(AudioRecordLayout.this) );
		}
	}
	
	void startRecording() {
		
		   // The listener is told before the recorder exists, so it runs even if starting then
		   // fails.
		   listener.onRecordStart();
		
		   recorder = new AudioRecorder(context);
		   // A user "u1", part "chat" and clock 12345 give u1_chat_tmp12345; the clock suffix
		   // keeps names distinct between recordings.
		   String fileName = userName + "_"+fileNamePart + "_tmp" + System.currentTimeMillis(); 
		   
		   String filePath = recorder.createFile(fileName);
		   Logger.log(TAG, "audio-save-file-name:"+filePath);
		   String result = recorder.start();
		   // Only the exact string "success" counts as started; any other result is shown in the
		   // error toast.
		   if( result != null && result.equals("success")) {
			   Logger.log(TAG, "show pop win");
		       showAudioPopWin(false);  
		       startTime = System.currentTimeMillis();
			   recordThread = new PopupTimerThread();
			   recordThread.start();
		   } else {
			   Toast.makeText(context, "出错了！" + result, Toast.LENGTH_SHORT).show();
			   hidePopup();
		   }
	}
	
	void initPopup() {
		// The popup is built once, so repeated calls keep the same window and listeners.
		if( popWindow == null) {
		     popView = LayoutInflater.from(context).inflate(R.layout.user_audio_popwin2, null); 
		     View send = popView.findViewById(R.id.send);  
	         View cancel = popView.findViewById(R.id.cancel); 
	         
	         View libButton = popView.findViewById(R.id.audio_lib);
	         waveView = (ImageView)popView.findViewById(R.id.wave);
	        
	         send.setOnClickListener(new PopupSendListener(AudioRecordLayout.this));  
	         cancel.setOnClickListener(new RecordCancelClickListener(AudioRecordLayout.this));
	         libButton.setOnClickListener(new RerecordClickListener(AudioRecordLayout.this)); 
	         
	         // The last argument makes the popup focusable, so it receives key events such as the
	         // back key handled on pop_win_area.
	         popWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);  
	         View popLayout = popView.findViewById(R.id.pop_win_area); 
	         popLayout.setOnKeyListener((new RecordBackKeyListener(AudioRecordLayout.this)));
		}
	}
	
	void initLoading() {
		// Builds a new loading window on every call; toggleLoading does nothing until this has
		// run.
		View loadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);  
		loadingWindow = new PopupWindow(loadingView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);  
	}
	
	void toggleLoading(boolean flag) {
		if( loadingWindow != null ) {
		   // Showing only when hidden and dismissing only when shown makes repeated calls with the
		   // same flag harmless.
		   if( loadingWindow.isShowing() && flag == false) {
			   loadingWindow.dismiss();
		   } 
		   else if( ! loadingWindow.isShowing() && flag == true) {
				 loadingWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);  
		   }
		}	
	}
	
	void showAudioPopWin(boolean hide) {
		Logger.log(TAG,"into showAudioPopWin: flag:"+hide+" bShowing:"+(popWindow != null ? popWindow.isShowing():popWindow));  
		
		// With hide false the window is shown first, so the following isShowing check holds
		// and the wave animation starts.
		if( !hide) {
			popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);  
		}
		if( popWindow != null ) {
			if( popWindow.isShowing() && hide == false) {
				popWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);  
				updateWave(true);
		    } 
		    else if( popWindow.isShowing() && hide == true) {  
		    	 // Hiding also clears recording and resets the wave image and time text.
		    	 recording = false;	    	     
				 popWindow.dismiss();
				 updateWave(false);  //播放动画背景设置..
		    }
		}
	}
	
	/**
	 * Unlike showAudioPopWin(true), this dismisses without checking whether the window is showing.
	 */
	void hidePopup() {
		recording = false;
		popWindow.dismiss();
		updateWave(false);
	}
	
	/**
	 * Needs popView, so initPopup must have run.
	 */
	void resetTimeText() {
		((TextView) popView.findViewById(R.id.now_time)).setText(Html.fromHtml("已录<font color=#7bc5f4>0</font>秒.."));
	}
	
	/**
	 * Called from PopupTimerThread, so the update is posted instead of touching views from that
	 * background thread.
	 */
	void updateTimeText() {
		uiHandler.post(new AudioRecordTimeUpdater(AudioRecordLayout.this));		
	}
	
	void updateWave( boolean start ) {
		if( waveView != null ) {
		    if( start ) {
		    	// The animator runs 50 ms later on handler rather than immediately.
		    	handler.postDelayed(new AudioRecordWaveAnimator( AudioRecordLayout.this ), 50L);
		    }
		    else {
		    	 resetTimeText();
		    	 // The cast fails if the background is not an AnimationDrawable; that is printed
		    	 // and the static first frame is set anyway.
		    	 try {
		    		 ((AnimationDrawable)waveView.getBackground()).stop();
		    	 } catch(Exception ex) {
		    		 ex.printStackTrace();
		    	 }
		    	 
		    	 waveView.setBackgroundResource(R.drawable.record_brave1);  
		    }
		}
	}
	
	void showUnsendDialog( boolean callFromService ) {
		
		Logger.log(TAG, "into showUnsendAudioMsg:"+callFromService);
		// The recorder is cancelled and endTime fixed before the dialog, so a later "send" choice
		// still has a duration to report.
		recorder.cancel(); 
		endTime = System.currentTimeMillis(); 
		hidePopup();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);			
		builder
		    .setMessage("正在录制语音，确定放弃该录音？")
		    .setPositiveButton("放弃", new DiscardListener(AudioRecordLayout.this))
		    .setNeutralButton("发送", new SendUnsentListener(AudioRecordLayout.this))
		    .setNegativeButton("取消", new DismissDialogListener(AudioRecordLayout.this))
		    .create().show();
	}
	
	void sendAudio() {
		Logger.log(TAG, "mListener:"+listener);
		// No audio id exists yet at this point, so null is passed; true from the listener means it
		// sends the file itself.
		if(!listener.onBeforeSend(true, 
	        null,
	        endTime-startTime,
	        recorder.filePath)) {
			Logger.log(TAG, "bSending:"+sending);
			if( ! sending ) {
				 sending = true;
				 toggleLoading(true);
				 
				 String newFileName = audioCache.renameFile(recorder.filePath, (endTime - startTime));
				 
				 Logger.log(TAG, "rename audio file:"+newFileName);
				 
				 // A null rename result keeps the original temp path, so the upload still has a
				 // file.
				 recorder.filePath = newFileName == null ? recorder.filePath : newFileName;
				 uploader.uploadFileCompat(saveUrl, recorder.filePath, 
						                        new File(recorder.filePath),
						                        new AudioUploadCallback(AudioRecordLayout.this));
			}
		}
	}
	
	void handleUploadResult() {
		JSONObject info = uploadResult;
		try {
		  // Success requires "ret" to be true; a missing key throws and lands in the catch with a
		  // generic failure message.
		  if( info != null && info.getBoolean("ret") ) {
			  
			  Toast.makeText(context, "保存语音成功.", Toast.LENGTH_SHORT).show();  
			  // The recording is copied under the audio_id the server assigned.
			  boolean bRet = audioCache.copyToNetDir(recorder.filePath, info.getString("audio_id"));
			  Logger.log(TAG,"cp record file to net_dir! bRet:"+bRet);
			  
			  // A missing msg, audio_id or xlen here throws after the success toast, so the catch
			  // also reports a failure.
			  listener.onSendResult(true, info.getString("msg"), info.getString("audio_id"), info.getLong("xlen"));			    			  	
		   }
		   else {
			  String reason = "";
			  if( info != null ) {
				 // The server's msg is added to the toast only when a reply object exists.
				 reason = "原因:"+info.getString("msg");
			  }
			  Toast.makeText(context, "保存语音失败."+reason, Toast.LENGTH_SHORT).show();
			  listener.onSendResult(false, (info!= null ? info.getString("msg"):null), null, 0);
		   }
		  
		}catch(Exception ex) {
			  Logger.log(TAG,""+(ex != null ? ex.getLocalizedMessage() : "null")); 
			  Toast.makeText(context, "保存语音失败！", Toast.LENGTH_SHORT).show();   	  
			  listener.onSendResult(false, "保存语音失败，发生异常。", null, 0);
		 }
	}
	
	public void setListener( RecordListener listener ) {
		// Null restores the default listener instead of leaving the field empty.
		if( listener == null ) {
		   this.listener = defaultListener;
		} else {
		   this.listener = listener;
		}
	}

	class PopupTimerThread extends Thread	{
		@Override
		public void run() {	
			// If the popup is already dismissed when the thread starts, it exits at once;
			// otherwise it stops within about 500 ms of dismissal, after one last update.
			while (popWindow.isShowing()) {							
					try {
						sleep(500);						
					} catch (Exception e) {	}
					
					updateTimeText();
				}
        }
	}

}
