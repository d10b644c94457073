/*
 * A hold-to-record widget that captures a voice clip, shows a popup while recording and uploads
 * the result. startRecording notifies the RecordListener, starts an AudioRecorder on a timestamped
 * temp file, shows the popup with its wave animation and starts PopupWatcherThread, which posts
 * elapsed-time updates while the popup shows. showUnsendAudioMsg stops the recorder, stamps the
 * end time and asks whether to discard or send. sendAudio renames the file with its length and
 * uploads it to saveUrl. handleUploadResult then reads lastResponse and reports to the listener.
 * The recorder, the start and end times and the popup views are shared across these steps, so
 * recording must start before stopping or sending.
 */
package selnotia.fromzjtxpost;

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

public class AudioRecordLayout extends LinearLayout {
	/*
	 * 外部回调函数
	 */
	public static interface RecordListener {
		void onRecordStart();
		/**
		 * Returning true cancels the upload in sendAudio. time_len is the end time minus the start
		 * time in milliseconds, and path is the recorded file.
		 */
		boolean onBeforeSend(boolean bInput, String msg, long time_len, String path);
		/**
		 * On success this receives the server message, the audio id and the xlen value. On failure
		 * it receives false, a null id and 0.
		 */
		void onSendResult(boolean flag, String msg, String audio_id, long len);
	}
	
	/**
	 * Same tag text as AudioPlayLayout, so both layouts log under one tag.
	 */
	public static String TAG = "AudioPlayLayout-TAG";

	View sendButton = null;
	ImageView waveImage = null;
	PopupWindow recordPopup = null;
	PopupWindow loadingPopup = null;
	AudioRecorder recorder = null;
	AudioFileCache audioStore = null;
	MediaPlayer mediaPlayer = null;
	TextView titleView = null;
	TextView statusView = null;

	RecordListener listener = null;
	HttpAsyncClient uploader = null;
	PrefStore netClient = null;
	/**
	 * Both popups are centered over this view.
	 */
	View anchorView = null;

	// 上下文
	Context context = null;
	
	// 暂时未用
	String pendingName = null;
	
	// 录音名称前缀后缀
	String nameSuffix = null;;
	/**
	 * Concatenated into the temp file name, so if setRecordParams was never called the name starts
	 * with null_null_tmp.
	 */
	String namePrefix = null;;
	
	boolean paused = false;
	
	boolean stopped = false;

	/**
	 * Runs the delayed start of the wave animation.
	 */
	final Handler mainHandler = new Handler();
	
	// 开始录音，结束录音
	long recordStartTime = 0;
	long recordEndTime = 0;
	
	// popupWindow渲染的layout，
	View popupView = null;
	
	// 当前是否显示popupWin
	boolean popupShown = false;
	
	/**
	 * A Thread can be started only once, so startRecording replaces this instance before each
	 * start. This initial one is never started here.
	 */
	PopupWatcherThread timerThread = new PopupWatcherThread();
	
	// 上传结果
	JSONObject lastResponse = null;
	String uploadMsg = null;
	
	// 是否正在发送
	boolean sending = false;
	/**
	 * Upload target. initView fills in the default from ServicePathManager, and setSaveUrl
	 * restores that default when given null.
	 */
	String saveUrl;
	
	/*
	 * 更新popupWin时间， 更新popupWin频率
	 */
	final Handler uiHandler = new Handler();
	final Runnable ticker = new RecordTicker(this);

	/**
	 * Fallback listener that keeps listener non-null; setListener(null) restores it.
	 */
	RecordListener defaultListener = new DefaultRecordListener(this);
	
	public AudioRecordLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public AudioRecordLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initView();
	}

	public void setRecordParams(String namePrefix, String nameSuffix,
			String saveUrl) {
		this.namePrefix = namePrefix;
		this.nameSuffix = nameSuffix;
		setSaveUrl(saveUrl);
	}
	
	void setSaveUrl(String url) {
	    if(url == null) {
	        url = new ServicePathManager(context).buildUrl(R.string.comm_up_audio_url);
	    }
	    this.saveUrl = url;
	}
	
	/*
	 * layout初始化
	 */
	void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.audio_record_posted,this, true);

		netClient = new PrefStore(context);
		uploader = new HttpAsyncClient(netClient);
		listener = defaultListener;
		audioStore = new AudioFileCache(context);
		anchorView = this;
		
		this.saveUrl = new ServicePathManager(context).buildUrl(R.string.comm_up_audio_url);
		
		bindSendButton();
	}
		
	/*
	 * 绑定发音按钮，init流程中调用
	 */
	void bindSendButton() {
		sendButton = this.findViewById(R.id.send_audio);
		// The touch listener is bound only when the inflated layout contains the send_audio view.
		if (sendButton != null) {
		    sendButton.setOnTouchListener(new SendAudioTouchListener(this));
		}
	}
	
	/* 
	 * 开始录音-->开始定时器
	 */
	void startRecording() {
		// Called before the recorder exists, so the listener is notified even when starting fails.
		listener.onRecordStart();
		
        recorder = new AudioRecorder(context);
        // The temp name is prefix_suffix_tmp followed by the current time in milliseconds, so
        // prefix a and suffix b give a_b_tmp plus that number.
        String audio_name = recorder.createFile(namePrefix + "_"
                + nameSuffix + "_tmp" + System.currentTimeMillis());
        Logger.log(TAG, "audio-save-file-name:" + audio_name);

        String errMsg = recorder.startRecord();
        // Any result other than the literal success, including null, is treated as failure and
        // shown in a toast.
        if (errMsg != null && errMsg.equals("success")) {
            Logger.log(TAG, "show pop win");
            // recordPopup is used on this path without a null check, so createPopup must have run
            // before recording starts.
            showAudioPopWin(false);
            
            // The start time is stamped after the popup is shown. The popup timer and the length
            // sent both count from it.
            recordStartTime = System.currentTimeMillis();
          
            timerThread = new PopupWatcherThread();
            timerThread.start();
        } else {
            Toast.makeText(context, "出错了！" + errMsg, Toast.LENGTH_SHORT).show();
            hideRecordPopup();
        }
	}
	
	
	/*
	 * popup弹出内容：
	 * 	 发送， 取消， 语音库
	 */
	void createPopup() {
		// Builds the popup and wires its buttons only once; later calls reuse the same window and
		// views.
		if(recordPopup == null) {
			popupView = LayoutInflater.from(context).inflate(R.layout.user_audio_popwin2, null);
			View sendView = popupView.findViewById(R.id.send);
			View cancelView = popupView.findViewById(R.id.cancel);
			View audioLibView = popupView.findViewById(R.id.audio_lib);
			this.waveImage = (ImageView)popupView.findViewById(R.id.wave);
			
			sendView.setOnClickListener(new PopupSendClickListener(this));
			cancelView.setOnClickListener(new PopupCancelClickListener(this));
			audioLibView.setOnClickListener(new RerecordClickListener(this));
			
			// The last argument makes the popup focusable, so key events reach the key listener on
			// pop_win_area.
			recordPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true); 
			
			View ppw = popupView.findViewById(R.id.pop_win_area);
			ppw.setOnKeyListener(new PopupKeyListener(this));
		}
	}
	
	void createLoadingPopup() {
		View loading = LayoutInflater.from(context).inflate(R.layout.loading, null);
		loadingPopup = new PopupWindow(loading, LayoutParams.WRAP_CONTENT,
		        LayoutParams.WRAP_CONTENT, true);
	}
	
	/**
	 * Changes the window only when its state differs from flag. It does nothing until
	 * createLoadingPopup has built the window.
	 */
	void setLoadingVisible(boolean flag) {
		if(loadingPopup != null) {
		    if (loadingPopup.isShowing() && !flag) {
		        loadingPopup.dismiss();
		    } else if (!loadingPopup.isShowing() && flag) {
		        loadingPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		    }
		}
	}
	
	/*
	 * 显示语音窗口
	 */
	void showAudioPopWin(boolean bShowing) {
		Logger.log(TAG, "into showAudioPopWin: flag:"
		        + bShowing
		        + " bShowing:"
		        + ((recordPopup != null) ? recordPopup.isShowing()
		                : recordPopup));
		// With false, the popup is shown before the null check below, so recordPopup must exist.
		// The branch below then starts the wave animation.
		if(!bShowing) {
            recordPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		}
		if (recordPopup != null) {
		    if (recordPopup.isShowing() && !bShowing) {
		        recordPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		        setWaveAnimating(true);
		    } else if (recordPopup.isShowing() && bShowing) {
		        popupShown = false;
		        recordPopup.dismiss();
		        setWaveAnimating(false);
		    }
		}
	}
	

	// 隐藏popup
	void hideRecordPopup() {
		// Dismisses without a null check on recordPopup. The wave reset also rewrites the time
		// text.
		popupShown = false;
		recordPopup.dismiss();
		setWaveAnimating(false);
	}
	
	// 当前时间重置
	void resetTimeText() {
		// Requires popupView, which createPopup builds.
		TextView nowTime = (TextView)popupView.findViewById(R.id.now_time);
		nowTime.setText(Html.fromHtml("已录<font color=#7bc5f4>0</font>秒.."));
	}
	
	/*
	 * 开启popUp计时，定时器开启时调用，ui线程发送更新动作
	 */
	void updateTimeText() {
		// Called from PopupWatcherThread; posting moves the view update onto the handler's thread.
		uiHandler.post(new RecordTimeUpdater(this));
	}
	
    /*
     * 开启或停止音波动画
     */
    void setWaveAnimating(boolean flag) {
        if (waveImage != null) {
            if (flag) {
                // Starting is deferred by 50 ms through RecordWaveStarter, while stopping happens
                // at once.
                mainHandler.postDelayed(
                        new RecordWaveStarter(this),
                        50);
            } else {
                resetTimeText();
                // If the background is not an AnimationDrawable the cast throws. The exception is
                // caught and printed, so the still image below is set either way.
                try {
                    ((AnimationDrawable) waveImage.getBackground()).stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                waveImage.setBackgroundResource(R.drawable.record_brave1);
            }
        }
    }
	
	
	/*
	 * 停止录音，询问是否放弃未发送语音
	 */
	void showUnsendAudioMsg(boolean bIn) {
		// bIn is only logged.
		Logger.log(TAG, "into showUnsendAudioMsg:" + bIn);
		
		// The recorder is stopped and the end time stamped before the question is asked, so the
		// length passed on stays fixed while the dialog waits.
		recorder.stopRecord();
		this.recordEndTime = System.currentTimeMillis();
		hideRecordPopup();
		AlertDialog alertDialogPlay = new AlertDialog.Builder(context).
			setMessage("正在录制语音，确定放弃该录音？").
			setPositiveButton("放弃", new DiscardRecordClickListener(this)).
			setNeutralButton("发送", new SendRecordClickListener(this)).
			setNegativeButton("取消", new CancelDialogClickListener(this)).
			create();
		alertDialogPlay.show();		    
	}
	
	/*
	 * 发送入口: 可能被外部取消，切换为提交状态
	 */
	void sendAudio() {
		Logger.log(TAG, "mListener:" + listener);
		// The length is end minus start, so a start of 1000 and an end of 4500 give 3500 ms. A
		// true answer from the listener skips the upload.
		if(listener.onBeforeSend(true, null, recordEndTime - recordStartTime, recorder.filePath)) {
			return;
		}
		
		Logger.log(TAG, "bSending:" + sending);
		// While sending is true, further calls skip the upload.
		if (!sending) {
			sending = true;
			setLoadingVisible(true);
			String url = saveUrl;
			String file_name = recorder.filePath;

			// A null from renameWithLength keeps the original path, so the upload still names an
			// existing file.
			String temp_name = audioStore.renameWithLength(file_name,
					recordEndTime - recordStartTime);
			Logger.log(TAG, "rename audio file:" + temp_name);
			recorder.filePath = (temp_name == null ? file_name : temp_name);

			// The file path doubles as the upload name.
			uploader.uploadFileCompat(
			        url,
			        recorder.filePath,
			        new File(recorder.filePath),
			        new UploadResultCallback(this));
		}
	}
	
	/*
	 * 结果处理
	 */
	void handleUploadResult() {
		// lastResponse must be set before this runs. A null response takes the failure branch with
		// a null message.
		JSONObject j = lastResponse;
		try {
			// Success requires ret to be true, after which audio_id, msg and xlen are read. A
			// missing key throws and lands in the catch with the generic failure.
			if (j != null && j.getBoolean("ret")) {
				Toast.makeText(context, "保存语音成功.",
				        Toast.LENGTH_SHORT).show();

				// Copies the recorded file into the network directory under the returned audio id.
				// The result is only logged, and the listener is told of success either way.
				boolean bRet = audioStore.copyToNetDir(recorder.filePath,
				        j.getString("audio_id"));
				Logger.log(TAG, "cp record file to net_dir! bRet:" + bRet);
				listener.onSendResult(true, j.getString("msg"), j.getString("audio_id"), j.getLong("xlen"));
			} else {
				String err = (j != null ? "原因:" + j.getString("msg") : "");
				Toast.makeText(context, "保存语音失败." + err,
						Toast.LENGTH_SHORT).show();
				listener.onSendResult(false, j != null ? j.getString("msg") : null, null, 0);
			}
		} catch (Exception e) {
			Logger.log(TAG,
					"" + ((e != null) ? e.getLocalizedMessage() : "null"));
			Toast.makeText(context, "保存语音失败！",
			        Toast.LENGTH_SHORT).show();
			listener.onSendResult(false, "保存语音失败，发生异常。", null, 0);
		}
	}
	
	// 录音监听
	public void setListener(RecordListener listener) {
		if(listener == null) {
			this.listener = defaultListener;
		}
		else {
			this.listener = listener;
		}
	}

	/*
	 * 定时器线程，popup显示期间更新时间
	 */
	class PopupWatcherThread extends Thread {
	    @Override
	    public void run() {
	        // Sleeps 500 ms and then posts a time update, so after the popup is dismissed the loop
	        // still posts one last update before it ends.
	        while (recordPopup.isShowing()) {
	            try {
	                sleep(500);
	            } catch (Exception e) {
	            }
	            updateTimeText();
	        }
	    }
	}

}
