/*
 * Plays one audio clip, identified by an id and a length in milliseconds, inside an inflated
 * layout with a play button, progress bar, time label and optional share view. A click toggles
 * playback: while playing it stops and reports through the callback; otherwise the callback's
 * onPlay may take over, and if it declines, a local path is looked up in AudioFileCache and a
 * MediaPlayer is prepared asynchronously. The volatile playing flag is shared with ProgressThread,
 * which estimates playedMillis in 100 ms steps and posts progressTick to the UI handler. The
 * callback is chosen during construction: the hosting Context if it implements PlayListener,
 * otherwise defaultListener.
 */
package com.almefen.ui;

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

import selnotia.koudaits.R;
import selnotia.audio.AudioFileCache;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.widget.CSShareLayout;

/**
 * 音频播放控件
 */
public class AudioPlayLayout extends LinearLayout{

	public static String TAG = "AudioPlayLayout-TAG";
	
	/**
	 * Static, so every instance shares these two ids; init reassigns them on each construction,
	 * and playIcon is the image shown whenever the widget is not playing.
	 */
	public static int stopIcon = R.drawable.dgc_audio_stop;
	public static int playIcon = R.drawable.dgc_audio_play;

	protected CSShareLayout.PortalInfoProvider shareListener;
		
	protected MediaPlayer player = null;
	protected AudioFileCache audioCache = null;
	
	protected ProgressBar progressBar = null;
	protected ImageView playButton  = null;
	protected TextView timeText = null;
	protected View shareView = null;
	protected Context context = null;

	protected String audioId = null; // 当前要播放的语音标记惟一值..
	protected long audioLen = 0; // 当前要播放的语音长度..单位:毫秒..
	/**
	 * Volatile because ProgressThread adds to it off the UI thread while other code resets or
	 * reads it.
	 */
	protected volatile long playedMillis = 0; // 已播放的语音长度..单位:毫秒..
	protected volatile boolean playing = false;
	
	//是否有语音可播放..
	protected boolean hasAudio = false;
	int sampleCount = 25;

	/**
	 * Never null once attach has run, because attach falls back to defaultListener.
	 */
	protected PlayListener callback = null;
	
    public static interface PlayListener
    {
    	// 返回true表示已自行处理播放，否则由控件自己播放..
    	public boolean onPlay(AudioPlayLayout playLayout);
        /**
         * In this class status is true only for a user stop ("user stop"); "play error" and "audio
         * unexists" are sent with false.
         */
        public void onStop(boolean status,String reason,AudioPlayLayout playLayout);
    }    

    public static interface AttachListener
    {
    	/**
    	 * Called from attach, which init runs before inflating, so the layout's child views are
    	 * still null during this call.
    	 */
    	public void onAttach(AudioPlayLayout playLayout);
    }    
    
    /**
     * Time is estimated by counting sleeps, not read from the player: playedMillis gains 100
     * before each tick is posted, so about 30 loops give 3000 ms. The loop ends on the first check
     * after playing turns false, and an interrupted sleep is ignored.
     */
    class ProgressThread extends Thread{
		@Override
		public void run() {
			
			final int sleepGap = 100;
			// 统统用playing标志来控制
			while(playing) {
				playedMillis += sleepGap;				
				
				// 更新播放时间
			    handler.post(progressTick);
		     	try {
		     		sleep(sleepGap);
		     	} catch(Exception ex) {
		     	}
		    }							
		}    	
    }

    /**
     * Bound to the Looper of the thread that builds the view, so progressTick runs on that thread
     * rather than on ProgressThread.
     */
    final Handler handler = new Handler();
		   
    final Runnable progressTick = new ProgressTickRunnable(AudioPlayLayout.this);
    
    protected PlayListener defaultListener = new DefaultPlayListener(AudioPlayLayout.this);
 	protected CSShareLayout.PortalInfoProvider defaultShareListener = new DefaultShareListener(AudioPlayLayout.this);

	public AudioPlayLayout(Context context) {
		super(context);
		init(context);
	}
	
	public AudioPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}   
  
	/**
	 * A negative length is clamped to 0; the progress maximum changes only for a positive length,
	 * so otherwise the previous maximum (100 after init) stays. The label shows whole seconds
	 * rounded up: 2300 ms gives ceil(2.3) = 3, shown as 3". hasAudio is true only for a non-empty
	 * id with a positive length.
	 */
	public void setAudio( String audioId ,long len) {
		this.audioId = audioId;		
		// 做一层安全性处理...
		len = len < 0 ? 0 : len;
		
		audioLen = len;
		if( len > 0 ) {
			progressBar.setMax((int)len);
		}
		timeText.setText((int)Math.ceil(len/1000.0) + "\"");			
		playedMillis = 0;
		
		if( StringUtil.isNotEmpty(this.audioId) && len > 0 ) {
			hasAudio = true;			
		} else {
			hasAudio = false;
		}
	}
	
	private void setListener( PlayListener listener ) {
	   if( listener == null ) {
		   callback = defaultListener;
	   } else {
		   callback = listener;
	   }
	}
	
	public void setShareFromCSListener(CSShareLayout.PortalInfoProvider listener) {
		this.shareListener = listener;
	}

	public String getAudioId() {
		return this.audioId;
	}
	
	public long getAudioLen() {
		return this.audioLen;
	}

	/**
	 * INVISIBLE keeps the share view's space in the row; nothing happens when the layout has no
	 * share view.
	 */
	public void setShareVisiable(boolean visiable) {
		if( shareView != null ) {
			shareView.setVisibility( visiable ? View.VISIBLE :View.INVISIBLE);
		}
	}
	
    /**
     * AttachListener is notified before PlayListener is bound, and either check can match the same
     * Context.
     */
    protected void attach(Context context) {
    	if( context instanceof AttachListener) {
    		((AttachListener) context).onAttach(this);
    	}
    	
    	if( context instanceof PlayListener) {
    		setListener((PlayListener)context);
    	}
    	
    	// Field initializers run before the constructor calls init, so defaultListener is already
    	// non-null here.
    	callback =  callback == null ? defaultListener : callback;
    }
    
    void init(Context context)
	{
    	stopIcon = R.drawable.dgc_audio_stop;
    	playIcon = R.drawable.dgc_audio_play;
    	
		this.context = context;
		attach(context);
		setShareFromCSListener(null);
		// Inflating after attach means the lookups below must come after this line.
		LayoutInflater.from(context).inflate(R.layout.activity_audio_play, AudioPlayLayout.this, true);

		progressBar = (ProgressBar)findViewById(R.id.play_processbar);
		playButton = (ImageView)findViewById(R.id.voice_play);
		timeText = (TextView) findViewById(R.id.voice_time);
		shareView = findViewById(R.id.share);
		
        // A placeholder maximum until setAudio supplies the real length.
        progressBar.setMax(100);
        
		progressBar.setProgress(0);
		timeText.setText("0\"");
		playButton.setBackgroundDrawable(getResources().getDrawable(playIcon));  
		if( shareView != null) {
			shareView.setOnClickListener(new ShareClickListener(AudioPlayLayout.this,context));
		}

        audioCache = new AudioFileCache(context);
		playedMillis = 0;
		
		bindPlayClick();		
	}
		
	void bindPlayClick() {
		if( playButton != null ) {
		  playButton.setOnClickListener(new PlayClickListener(AudioPlayLayout.this) ); 
		}
	}
	
	void onPlayClicked() {
		Logger.log(TAG, "playing:" + playing + " audio_id:" + audioId);
	    // playing is cleared by stopPlayback, so a second click after a stop starts a new
	    // playback.
	    if(playing) {
			stopWithReason(true,"user stop");//按下停止按钮..进行程序抛出stopWithReason..
		}
		else {
			startPlayback();
		}
	}
	
	/**
	 * The player is released before the listener hears about the stop, so onStop sees the stopped
	 * state.
	 */
	public void stopWithReason(boolean status, String reason) {
		stopPlayback();
		callback.onStop(status, reason, AudioPlayLayout.this);
	}
	
	/**
	 * playing and the icon are reset before the player is touched. An error in stop is only
	 * printed; the player is released either way.
	 */
	public void stopPlayback() {
		playing = false;
		playButton.setBackgroundDrawable(getResources().getDrawable(playIcon));  //根据状态设置播放按钮显示
		if( player != null ) {
			try {
				player.stop();
			} catch(Throwable tex) {
				tex.printStackTrace();
			} finally {
				// In finally so the player is released and dropped even when stop throws, letting
				// startPlayer build a fresh one next time.
				player.release();            		
				player = null;
			}
		}
	}
	
	public void startPlayback()
	{
            // onPlay returning true skips local playback entirely; otherwise a non-null path means
            // the file is already local and playback begins at once, while a null path ends this
            // method with nothing started.
            if( !callback.onPlay(AudioPlayLayout.this)) {
            	String path = audioCache.loadAudio("" + audioId,
            			new AudioCacheCallback(AudioPlayLayout.this));
            	
            	if( path != null ) { // 这里已经有了...
            		startPlayer(path);
            	}
            }
	}
	
    void startPlayer( String path )
	{   	
        if( path != null )
        {
            // A call made while the player is actually playing is ignored; an idle or finished
            // player is released before it is replaced.
            if( player == null ||  ! player.isPlaying())
            {
            	if( player != null ) {
            		player.release();
            	}
            	player = new MediaPlayer();
    			player.setOnErrorListener( new PlayErrorListener(AudioPlayLayout.this) );
    			player.setOnCompletionListener( new PlayCompletionListener(AudioPlayLayout.this) );
    			player.setOnPreparedListener(new PlayPreparedListener(AudioPlayLayout.this) );
    			
    			try {
                 player.setDataSource(path);
                 // prepareAsync returns at once; preparation, completion and errors reach the
                 // three listeners set above.
                 player.prepareAsync();
    			}  catch(Exception e) {                 	
                	 // On a setDataSource or prepareAsync failure the user sees a toast, then
                	 // stopWithReason releases the half-built player and reports false.
                	 showError(e);
                	 stopWithReason(false, "play error");
    			}
            }
        } else {
        	stopWithReason(false,"audio unexists");
        }
	}

    void showError( Exception ex )
    {
        // A null exception shows nothing.
        if( ex != null )
        {
            ex.printStackTrace();
            Toast.makeText(context, "播放语音失败，设备正忙！", Toast.LENGTH_SHORT).show();
        }
    }

}
