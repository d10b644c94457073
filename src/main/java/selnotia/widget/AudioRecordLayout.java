/*
 * Hosts a record-and-upload control. A touch on the send_audio button drives recording through an
 * AudioRecorder, while a centered popup shows a wave animation and elapsed seconds. The finished
 * file is renamed with its length and uploaded to saveUrl. startRecording creates the recorder,
 * shows the popup and starts a RecordingThread that posts time refreshes to uiHandler while the
 * popup shows. showUnsendDialog and sendAudio stamp and use the start and end times, and
 * onUploadResult reads the JSON left in uploadResult and reports it to the current RecordListener.
 * createPopWin must have run before the popup is shown or dismissed.
 */
package selnotia.widget;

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

import selnotia.audio.AudioFileCache;
import selnotia.audio.AudioRecorder;
import selnotia.store.PrefStore;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;

import java.io.File;

import org.json.JSONObject;

public class AudioRecordLayout extends LinearLayout{
	public static String tag = "AudioPlayLayout-TAG";
	
	View sendAudioButton = null;
	ImageView waveImage = null;
	PopupWindow audioPopWin = null;
	PopupWindow  loadingPopWin = null;
	AudioRecorder recordFile = null;
	AudioFileCache fileStore = null;
	MediaPlayer player = null;
	
	TextView timeText = null;
	TextView hintText = null;
	
	RecordListener listener = null;
	
	HttpAsyncClient uploader = null;
	PrefStore uploadConfig = null;
	
	View anchorView = null;
	
	String saveUrl;
	
	Context context = null;
	
	String recordKey = null;
	String recordScope = null;
	String recordTag = null;
	
	boolean flagT = false;
	boolean flagU = false;
	
	final Handler mainHandler = new Handler();
	/**
	 * Milliseconds from System.currentTimeMillis. endTime - startTime is the recording length
	 * passed to checkCanSend and renameFile, e.g. 3200 for a 3.2 second clip.
	 */
	long startTime = 0;
	long endTime = 0;
	View popView = null;
	boolean recording = false;
	/**
	 * Replaced by a fresh thread on each startRecording, since a Thread can be started only once.
	 */
	RecordingThread recordingThread = new RecordingThread();
	JSONObject uploadResult = null;
	String uploadUrl = null;
	/**
	 * Set when an upload begins; while it is true, further sendAudio calls return before
	 * uploading.
	 */
	boolean sending = false;;
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this view. updateTimeText uses it so RecordingThread can refresh the text from its
	 * own thread.
	 */
	final Handler uiHandler = new Handler();
	final Runnable refreshTask = new UploadResultRunnable(this);
	
	/**
	 * Fallback that keeps listener from ever being null: init installs it and setListener(null)
	 * restores it.
	 */
	RecordListener defaultListener = new DefaultRecordListener(this);
	
	public AudioRecordLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public AudioRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.context = context;
        init();
    }
	
	public void setRecordParams(String tag, String scope, String url){
		recordTag = tag;
		recordScope = scope;
		setSaveUrl(url);
	}
	
	/**
	 * A null url selects the default upload address built from R.string.comm_up_audio_url, the
	 * same one init sets, so passing null undoes an earlier custom URL.
	 */
	void setSaveUrl(String url){
		if(url == null)
			saveUrl = new ServicePathManager(context).buildUrl(R.string.comm_up_audio_url);
		else
			saveUrl = url;
	}
	
	void init(){
		LayoutInflater.from(context).inflate(R.layout.audio_record, this, true);
		
		uploadConfig = new PrefStore(context);
		uploader = new HttpAsyncClient(uploadConfig);
		
		listener = defaultListener;
		
		fileStore = new AudioFileCache(context);
		
		// Popups are centered on this view until setAnchorView replaces it.
		anchorView = this;
		
		saveUrl = (new ServicePathManager(context)).buildUrl(R.string.comm_up_audio_url);
		
		bindViews();
	}
	
	public void setAnchorView(View view){
		anchorView = view;
	}
	
	void bindViews(){
		sendAudioButton = findViewById(R.id.send_audio);
		
		// The layout may lack send_audio, and then no touch listener is attached.
		if(sendAudioButton != null){
			sendAudioButton.setOnTouchListener(new RecordTouchListener(this));
		}
	}
	
	// refreshes the recording time while the popup is shown
	class RecordingThread extends Thread{
		@Override
		public void run(){
			// The loop ends once the popup stops showing. The check runs about every 500 ms, so
			// the seconds text refreshes roughly twice a second and the thread exits within one
			// sleep after dismissal.
			while(audioPopWin.isShowing()){
				
				// An interrupted sleep is ignored and the loop goes on.
				try{Thread.sleep(500);}catch(Exception e){}
				
				updateTimeText();
			}
		}
	}
	
	void startRecording(){
		
		// The listener hears of the start before the recorder is created, so it is notified even
		// when starting fails below.
		listener.onRecordStart();
		
		recordFile = new AudioRecorder(context);
		
		// The temporary name joins tag, scope and the current millisecond count: tag k and scope s
		// give k_s_tmp followed by the count, and a null tag or scope appears as the text null.
		String fileName = recordFile.createFile(recordTag + "_" + recordScope + "_tmp" + System.currentTimeMillis());
		
		Logger.log(tag, "audio-save-file-name:" + fileName);
		
		String ret = recordFile.start();
		
		// Only the exact reply "success" counts. Any other text, or null, is shown in a toast and
		// the popup is dismissed, so audioPopWin must already exist.
		if(ret == null || !ret.equals("success")){
			
			Toast.makeText(context, "出错了！" + ret, Toast.LENGTH_SHORT).show();
			
			cancelRecording();
			
			return;
		}
		
		Logger.log(tag, "show pop win");
		
		showAudioPopWin(false);
		
		// The clock starts only after the popup is shown. The time thread starts last because it
		// stops as soon as it sees the popup not showing.
		startTime = System.currentTimeMillis();
		recordingThread = new RecordingThread();
		recordingThread.start();
	}
	
	void createPopWin(){
		// Built once and reused. popView and waveImage are assigned only here, so resetTimeText
		// has a popView whenever waveImage is set.
		if(audioPopWin == null){
			popView = LayoutInflater.from(context).inflate(R.layout.user_audio_popwin2, null);
			
			View sendButton = popView.findViewById(R.id.send);
			View cancelButton = popView.findViewById(R.id.cancel);
			View libButton = popView.findViewById(R.id.audio_lib);
			waveImage = (ImageView)popView.findViewById(R.id.wave);
			
			sendButton.setOnClickListener(new RecordSendClickListener(this));
			
			cancelButton.setOnClickListener(new RecordCancelClickListener(this));
			
			libButton.setOnClickListener(new RerecordClickListener(this));
			
			// The true focusable flag lets the popup take key events, which the back-key listener
			// on pop_win_area receives.
			audioPopWin = new PopupWindow(popView, 
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			
			popView.findViewById(R.id.pop_win_area).setOnKeyListener(new RecordBackKeyListener(this));
		}
	}
	
	void createLoadingWin(){
		View loadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);
		
		loadingPopWin = new PopupWindow(loadingView,  
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	}
	
	/**
	 * Does nothing until createLoadingWin has built loadingPopWin, and it only shows or dismisses
	 * when the current state differs from the request.
	 */
	void toggleLoading(boolean btoShow){
		
		if(loadingPopWin != null){
			if(loadingPopWin.isShowing() && !btoShow){
				loadingPopWin.dismiss();
			}else if(!loadingPopWin.isShowing() && btoShow){
	        	loadingPopWin.showAtLocation(anchorView, 
	        			Gravity.CENTER, 0, 0);
	        }
		}
	}
	
	void showAudioPopWin(boolean flag){
		
		Logger.log(tag, "into showAudioPopWin: flag:" + flag + " bShowing:" + 
				(audioPopWin != null ? audioPopWin.isShowing() : audioPopWin));
		
		// flag false means open: the popup is placed at the center of anchorView and the wave
		// animation is started. flag true means close: recording is cleared, the popup is
		// dismissed and the animation is reset.
		if(!flag){
		    audioPopWin.showAtLocation(anchorView, 
		    		Gravity.CENTER, 0, 0);
		}
		
	    if(audioPopWin != null){
	    	
	        if(audioPopWin.isShowing() && !flag){
	        	audioPopWin.showAtLocation(anchorView, 
	        			Gravity.CENTER, 0, 0);
	        	showRecordAnim(true);
	        }else if(audioPopWin.isShowing() && flag){
	        	
	        	recording = false;
	        	
	        	audioPopWin.dismiss();
	        	
	        	showRecordAnim(false);
	        	
	        }
	    }
	}
	
	/**
	 * Hides the popup and resets the wave and seconds text; it does not touch recordFile.
	 */
	void cancelRecording(){
		recording = false;
    	
    	audioPopWin.dismiss();
    	
    	showRecordAnim(false);
	}
	
	void resetTimeText(){
		TextView recordTime = ((TextView)popView.findViewById(R.id.now_time));
		
		// Html.fromHtml renders the count inside the colored font tag; this is the zero state
		// shown after recording stops.
		recordTime.setText(Html.fromHtml("已录<font color=#7bc5f4>" + 
						"0" + "</font>秒.."));
	}
	
	void updateTimeText(){
		
		uiHandler.post(new RecordTimeUpdater(this));
			
	}
	
	void showRecordAnim(boolean flag){
		if(waveImage != null){
			if(flag){
				// Starting the wave is deferred by 50 ms through mainHandler rather than done
				// inline.
				mainHandler.postDelayed(new MicWaveStarter(this), 50);
				
			}else{
				resetTimeText();
				
				// The background may not be an AnimationDrawable; a failed cast is caught and the
				// static frame record_brave1 is set anyway.
				try{
					((AnimationDrawable)waveImage.getBackground()).stop();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				waveImage.setBackgroundResource(R.drawable.record_brave1);
			}
		}
	}
	
	void showUnsendDialog(boolean btoSend){
		Logger.log(tag, "into showUnsendAudioMsg:" + btoSend);
		
		// The recorder is cancelled and endTime taken before the dialog appears, so the length
		// used if the user picks send excludes time spent deciding. btoSend is only logged.
		recordFile.cancel();
		
		endTime = System.currentTimeMillis();
		
		cancelRecording();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("正在录制语音，确定放弃该录音？")
		 .setPositiveButton("放弃", new DiscardRecordListener(this))
		 .setNeutralButton("发送", new SendDialogListener(this))
		 .setNegativeButton("取消", new CancelDialogListener(this));
		builder.create().show();
	}
	
	void sendAudio(){
		Logger.log(tag, "mListener:" + listener);
		
		// A true answer from checkCanSend stops the send. It receives showMsg true, no text, the
		// length in milliseconds and the current file path.
		if(listener.checkCanSend(true, null, endTime - startTime, recordFile.filePath)){
			return;
		}
		
		
		Logger.log(tag, "bSending:" + sending);
		
		if(!sending){
			sending = true;
		}else{
			return;
		}
		
		toggleLoading(true);
		
		// The file is renamed with its length, and a null result from renameFile keeps the old
		// path. The path in use is also passed as the upload name.
		String tmpName = fileStore.renameFile(recordFile.filePath, endTime - startTime);
		
		Logger.log(tag, "rename audio file:" + tmpName);
		
		recordFile.filePath = tmpName == null ? recordFile.filePath : tmpName;
		
		uploader.uploadFileCompat(saveUrl, 
				recordFile.filePath, 
				new File(recordFile.filePath), 
				new UploadResponseCallback(this));
	}
	
	void onUploadResult(){
		JSONObject json = uploadResult;
		
		try{
			// A missing ret, msg, audio_id or xlen key throws, so the catch reports a generic
			// failure instead. A null uploadResult goes to the else branch with a null message.
			if(json != null && json.getBoolean("ret")){
				
				Toast.makeText(context, "保存语音成功.", Toast.LENGTH_SHORT).show();
				
				// On success the local file is copied under the server's audio_id. The copy result
				// is only logged, and the listener still gets success.
				boolean bRet = fileStore.copyToNetDir(
						recordFile.filePath, 
						json.getString("audio_id"));
				
				Logger.log(tag, "cp record file to net_dir! bRet:" + bRet);
				
				listener.onSendResult(true, json.getString("msg"), 
						json.getString("audio_id"), json.getLong("xlen"));
			}else{
				String msg = json != null ? ("原因:" + json.getString("msg")) : "";
				Toast.makeText(context, "保存语音失败." + msg, Toast.LENGTH_SHORT).show();
				listener.onSendResult(false, json != null ? json.getString("msg") : null, null, 0);
			}
		}catch(Exception ex){
			Logger.log(tag, "" + (ex != null ? ex.getLocalizedMessage() : "null"));
			Toast.makeText(context, "保存语音失败！", Toast.LENGTH_SHORT).show();
			listener.onSendResult(false, "保存语音失败，发生异常。", null, 0);
		}
	}
	
	/**
	 * A true return from checkCanSend blocks a send. onSendResult gets the server message, audio
	 * id and xlen on success, or false with a message and zeros on failure. onRecordStart fires at
	 * each startRecording.
	 */
	public interface RecordListener{
		public boolean checkCanSend(boolean showMsg, String text, 
				long recordTime, String filePath);
		
		public void onSendResult(boolean bFlag, String msg, 
				String audioId, long recordTime);
		
		public void onRecordStart();
	}
	
	public void setListener(RecordListener lis){
		if(lis == null)
			listener = defaultListener;
		else
			listener = lis;
	}

}
