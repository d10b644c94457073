/*
 * A compound view that plays one audio clip by id. initView inflates the play button, progress
 * bar, time label and share view, binds the host context as attach target and listener, and wires
 * the click handlers. togglePlay switches between startPlay and stopPlayback. startPlay resolves a
 * local file through AudioFileCache and prepares a MediaPlayer asynchronously. stopPlayback frees
 * the player and reports to the PlaybackListener. The playing flag is shared with ProgressThread,
 * which ticks elapsedMillis and posts UI updates until playback stops.
 */
package selnotia.fromzjtxpost;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.audio.AudioFileCache;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.widget.CSShareLayout;

/*
 * 公用语音播放layout
 */
public class AudioPlayLayout extends LinearLayout {
	/*
	 * activity接口设置
	 */
	public static interface PlaybackListener {
		/*
		 * 开始播放，返回true拦截播放；
		 * 返回false，由AudioPlayLayout默认播放；
		 */
		boolean interceptPlay(AudioPlayLayout layout);
		
		/*
		 * 播放结束(包括播放中断，播放异常，播放正常结束等)
		 */
		void onStop(boolean finished, String msg, AudioPlayLayout layout);
	}
	
	/**
	 * Implemented by a host context that wants to track this layout. bindContext calls attach
	 * during construction, before the child views are inflated.
	 */
	public static interface PlayLayoutAttachable {
		/*
		 * 通知context注册一个AudioPlayLayout
		 */
		void attach(AudioPlayLayout layout);
	}

	public static String TAG = "AudioPlayLayout-TAG";
	
	/*
	 * 停止播放和开始播放按钮图片
	 */
	public static int stopIconRes = R.drawable.dgc_audio_stop;
	/**
	 * These are static, so every instance shares them. initView resets both on each construction,
	 * overwriting any value assigned earlier.
	 */
	public static int playIconRes = R.drawable.dgc_audio_play;

	/**
	 * Non-null only from prepareAndPlay until releasePlayer or the prepare-failure path clears it.
	 */
	protected MediaPlayer mediaPlayer = null;
	protected AudioFileCache audioCache = null;
	protected PlaybackListener playListener = null;;
	
	/*
	 * 组件
	 */
	protected ProgressBar progressBar = null;
    protected ImageView playButton = null;
    protected TextView timeView = null;
    protected View shareView = null;
    protected CSShareLayout.PortalInfoProvider shareCallback;

    /*
     * 外部上下文，参数
     */
    protected Context context = null;
    /**
     * Used as the cache key in startPlay, where it is concatenated with an empty string, so a null
     * id becomes the text null.
     */
    protected String audioId = null;
	protected long audioLen = 0;

	/*
	 * 播放时长
	 */
	protected volatile long elapsedMillis = 0;

	/*
	 * 播放控制，状态
	 */
	protected volatile boolean playing = false;
	/**
	 * True only when setAudio got a non-empty id and a positive length.
	 */
	protected boolean hasDuration = false;
	
	/*
	 * 进度步长
	 */
	int progressStep = 25;

    /*
     * 进度条更新
     */
    final Handler handler = new Handler();
    /**
     * ProgressThread posts this to the handler on every tick, so its UI work runs on the thread
     * that built the handler.
     */
    final Runnable progressUpdater = new ProgressUpdateRunnable(this);

	/*
	 * 默认的播放回调监听，在context没有指定的场合生效
	 */
	protected PlaybackListener defaultListener = new DefaultPlaybackListener(this);
	protected CSShareLayout.PortalInfoProvider defaultShareListener = new DefaultShareInfoProvider(this);
	
	/*
	 * audioLen(毫秒为单位)
	 */
	public void setAudio(String audioId, long audioLen) {
		this.audioId = audioId;
		// Negative or zero lengths are stored as 0, and in that case the progress bar keeps its
		// previous maximum.
		this.audioLen = audioLen > 0 ? audioLen : 0;
		if(audioLen > 0)
		    progressBar.setMax((int)this.audioLen);
		// The label shows whole seconds rounded up: 2300 ms gives 2.3 and shows 3", while 0 shows
		// 0".
		timeView.setText((int)Math.ceil(this.audioLen / 1000.0) + "\"");
		// Resets the tick counter so a new clip starts counting from zero.
		this.elapsedMillis = 0;
		if(StringUtil.isNotEmpty(this.audioId) && audioLen > 0){
			hasDuration = true;
		}else{
			hasDuration = false;
		}
	}
   
	/**
	 * A null callback falls back to defaultListener, so playListener is not left null once
	 * construction finishes.
	 */
	private void setListener(PlaybackListener callback) {
		if(callback == null) {
			this.playListener = defaultListener;
		}
		else {
			this.playListener = callback;
		}
	}
	
	/*
	 * 设置分享内容回调
	 */
    public void setShareFromCSListener(CSShareLayout.PortalInfoProvider callback) {
        this.shareCallback = callback;
    }
    
    public String getAudioId() {
        return this.audioId;
    }
    
    public long getAudioLen() {
        return this.audioLen;
    }

	public void setShareVisiable(boolean visiable) {
		if(this.shareView != null)
			this.shareView.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE );
	}
	/*
	 * context把自己注册到当前layout
	 * 如果当前类型实现playback反馈，则注册至实例中
	 */
	protected void bindContext(Context context) {
		if(context instanceof PlayLayoutAttachable)
			((PlayLayoutAttachable)context).attach(this);
		if(context instanceof PlaybackListener)
			this.setListener((PlaybackListener)context);
		
		// Re-applying the current value turns a still-null playListener into defaultListener when
		// the context is not a PlaybackListener. A listener taken from the context stays in place.
		this.setListener(playListener);
	}
	
	/*
	 * 
	 *  Layout需要的几种构造
	 */
	public AudioPlayLayout(Context context) {
		super(context);
		initView(context);
	}

	public AudioPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/*
	 * 初始化视图
	 */
	void initView(Context context) {
		stopIconRes = R.drawable.dgc_audio_stop;
		playIconRes = R.drawable.dgc_audio_play;
		this.context = context;
		this.bindContext(context);
		// Starts with no share callback, so share clicks do nothing until setShareFromCSListener
		// is given one.
		this.setShareFromCSListener(null);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.activity_audio_play, this, true);
		
		progressBar = (ProgressBar) findViewById(R.id.play_processbar);
	    playButton = (ImageView) findViewById(R.id.voice_play);
	    timeView = (TextView) findViewById(R.id.voice_time);
	    shareView = findViewById(R.id.share);
	    
	    // This maximum of 100 holds until setAudio supplies a real length in milliseconds.
	    progressBar.setMax(100);
	    progressBar.setProgress(0);
		timeView.setText("0\"");
		playButton.setBackgroundDrawable(this.getResources().getDrawable(playIconRes));
		
		if(shareView != null){
		    shareView.setOnClickListener(new AudioShareClickListener(this, context));
		}

		audioCache = new AudioFileCache(context);
		elapsedMillis = 0;
		
		bindPlayButton();
	}
	
	void bindPlayButton() {
		if (this.playButton != null) {
			this.playButton.setOnClickListener(new PlayButtonClickListener(this));
		}
	}
	
	void togglePlay() {
		Logger.log(TAG, "playing:" + this.playing + " audio_id:"
				+ this.audioId);
		// The playing flag alone picks the branch. A stop from here reports finished=true with the
		// message user stop.
		if (this.playing) {
			stopPlayback(true, "user stop");
		} else {
			startPlay();
		}
	}
	
	public void stopPlayback(boolean finished, String msg) {
		// Release comes before the callback, so the listener sees playing already false and the
		// play icon restored.
		this.releasePlayer();
		playListener.onStop(finished, msg, this);
	}
	
	/*
	 * 停止播放并释放播放器
	 */
	public void releasePlayer() {
        // Clearing the flag first also ends the ProgressThread loop at its next check.
        playing = false;
        playButton.setBackgroundDrawable(this.getResources().getDrawable(playIconRes));
        if(mediaPlayer != null) {
            // stop can throw when the player is not started or prepared. The finally block still
            // releases the player and drops the reference.
            try {
                mediaPlayer.stop();
            }catch(Throwable e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
	}
	
    public void startPlay() {
    	// activity拦截被监听，不再默认播放
        if (playListener.interceptPlay(this)) return;
        
        // Only a path returned right away, rather than null, is played by this call.
        final String saveFile = audioCache.getAudioFile("" + audioId,
                new AudioDownloadCallback(this));
        if (saveFile != null) {
            prepareAndPlay(saveFile);
        }
    }
	
    /*
     * 播放指定音频
     */
    void prepareAndPlay(String saveFile) {
        if (saveFile != null) {
            // A player that is already running is left alone, so repeated calls during playback do
            // nothing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                return;
            }
            // Any earlier idle player is released before it is replaced, which frees its native
            // resources.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
            mediaPlayer.setOnCompletionListener(new PlayerCompletionListener(this));
            mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));

            try {
                mediaPlayer.setDataSource(saveFile);
                // Preparation is asynchronous. Playback start is left to the prepared listener,
                // which MediaPlayer invokes once the source is ready.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                showError(e);
                // On this failure path a toast is shown, the player is released and onStop is called.
                mediaPlayer.release();
                mediaPlayer = null;
                stopPlayback(false, "play error");
            }
        } else {
            // Reached only when called with a null path, and reports an unfinished stop.
            stopPlayback(false, "audio unexists");
        }
    }

	/*
	 * 错误输出
	 */
    void showError(Exception e) {
        // A null exception shows nothing; any other exception gets the same busy-device toast.
        if (e != null) {
            e.printStackTrace();
            Toast.makeText(context, "播放语音失败，设备正忙！",
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    
    /*
     * 更新播放器时间
     */
    class ProgressThread extends Thread {
        @Override
        public void run() {
            // Each pass adds a fixed 100 ms rather than reading the player position, so after 30
            // passes elapsedMillis is 3000 whatever the actual playback. The loop ends once
            // playing turns false.
            while (playing) {
                elapsedMillis += 100;
                handler.post(progressUpdater);
                try {
                    sleep(100);
                } catch (Exception e) {
                }
            }
        }
    }
}
