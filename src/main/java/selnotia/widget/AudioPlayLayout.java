/*
 * Plays one audio clip by id inside a compound view. setAudio stores the id and the length in
 * milliseconds, and a tap on the play icon calls togglePlayback. startPlayback asks AudioFileCache
 * for a local file and hands the path to a fresh MediaPlayer. Once the player is prepared, a
 * PlayThread adds 100 ms to playedMs on each tick and posts progressTask through the view's
 * Handler to move the progress bar. Stops made here go through stopPlayback, which resets the
 * flag, icon and player before calling the AudioPlayListener taken from the hosting Context. The
 * subclasses reuse this flow, changing layouts and icons through initView and, in some, bindClick
 * and startPlayer.
 */
package selnotia.widget;

import android.app.Activity;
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
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;

public class AudioPlayLayout extends LinearLayout { 
	
	public static String TAG = "AudioPlayLayout-TAG";	
	/**
	 * These are static, so one value is shared by all instances and subclasses. Each class's
	 * initView reassigns them, and resetPlayer and onPrepared read them whenever the icon changes.
	 */
	public static int stopIconRes = R.drawable.dgc_audio_stop, playIconRes = R.drawable.dgc_audio_play;	
	
	/**
	 * A host Context that implements this receives the view from attachHost while the view is
	 * being constructed.
	 */
	public interface AudioPlayAttachListener { public void attachPlayer(AudioPlayLayout player); }
	
	/**
	 * onPlayRequest returning true ends startPlayback there, so the host can veto or take over the
	 * start. onPlayStopped runs after the player has been reset; finished is true for a user stop,
	 * a completion or a MediaPlayer error, and false when loading or preparing the file fails.
	 */
	public interface AudioPlayListener {
		public void onPlayStopped(boolean finished, String reason, AudioPlayLayout player);
		public boolean onPlayRequest(AudioPlayLayout player);
	}
	
	/**
	 * Null when nothing is loaded; startPlayer creates a new instance for each start and
	 * resetPlayer releases it.
	 */
	protected MediaPlayer player = null;
	protected AudioFileCache loader = null;
	protected ProgressBar progressBar = null;
	protected ImageView playIcon = null;
	protected TextView timeText = null;
	protected View shareView = null;
	protected Context context = null;
	
	protected CSShareLayout.PortalInfoProvider shareListener;

	protected String audioId = null;
	/**
	 * Clip length in milliseconds, never negative; it serves as the progress bar maximum and as
	 * the clamp in progressTask.
	 */
	protected long audioLen = 0;
	
	/**
	 * Written by PlayThread and read on the Handler's thread, hence volatile.
	 */
	protected volatile long playedMs = 0;
	/**
	 * True only from onPrepared until resetPlayer; PlayThread polls it to know when to quit.
	 */
	protected volatile boolean playing = false;
	/**
	 * Holds the newest PlayThread; an older thread sees the change and leaves its loop.
	 */
	protected volatile Thread playThread = null;
	protected boolean audioValid = false;
	
	int sampleCount = 25;
	
	protected AudioPlayListener listener = null;
	
	public AudioPlayLayout(Context context) {
		super(context);
		initView(context);
	}

	public AudioPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Shows the length in whole seconds, rounded up: len 2500 gives 3" and a zero or negative len
	 * gives 0". playedMs restarts at 0. audioValid needs both a valid id and a positive length.
	 */
	public void setAudio(String id, long len) {
		audioId = id;
		audioLen = len > 0 ? len : 0;
		
		// With a zero length the bar keeps its previous maximum, which is 100 after initView.
		if(audioLen > 0)
			progressBar.setMax((int)audioLen);
		
		int secs = (int) Math.ceil((double)audioLen/1000.0);
		timeText.setText( secs + "\"");

		playedMs = 0;
		
		if(StringUtil.isValid(audioId) && len > 0)
			audioValid = true;
		else
			audioValid = false;
	}
	
	/**
	 * Null falls back to defaultListener, so stopPlayback and startPlayback never dereference a
	 * null listener through this path.
	 */
	private void setListener(AudioPlayListener li) {
		if(li == null) {
			listener = defaultListener;
		}
		else
			listener = li;
	}
	
	public void setShareFromCSListener(CSShareLayout.PortalInfoProvider li) {
		shareListener = li;
	}
	
	public String getAudioId() {
		return audioId;
	}
	
	public long getAudioLen() {
		return audioLen;
	}
	
	public boolean isAudioValid() {
		return audioValid;
	}	
	
	public void setShareVisiable(boolean vis) {
		if(shareView != null) {
			shareView.setVisibility(vis ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Used when the host supplies no listener: a stop rewinds the progress to 0, and a play
	 * request is never vetoed.
	 */
	protected AudioPlayListener defaultListener = new AudioPlayListener(){
		public void onPlayStopped(boolean finished, String reason, AudioPlayLayout player) {
			playedMs = 0;	
			progressBar.setProgress(0);
		}	
		
		public boolean onPlayRequest(AudioPlayLayout player) {
			return false;
		}
	};
	
	/**
	 * Gives no portal info, so the share popup falls back to the default share text.
	 */
	protected CSShareLayout.PortalInfoProvider defaultShareListener = new CSShareLayout.PortalInfoProvider(){
		public PortalInfo getPortalInfo() {
			return null;
		}
	}; 
	
	/**
	 * Lets the hosting Context register this view and act as its listener. The last step makes
	 * listener non-null even when the Context implements neither interface, because later calls
	 * use it without a check.
	 */
	protected void attachHost(Context context) {
		if(context instanceof AudioPlayAttachListener) {
			((AudioPlayAttachListener)context).attachPlayer(this);
		}
		
		if(context instanceof AudioPlayListener) {
			setListener((AudioPlayListener)context);
		}
		
		listener = listener == null ? defaultListener : listener;
	}

	/**
	 * attachHost runs before inflation, so a host's attachPlayer receives the view before its
	 * children exist.
	 */
	void initView(Context context) {
		stopIconRes  = R.drawable.dgc_audio_stop;
		playIconRes = R.drawable.dgc_audio_play;
		this.context = context;
		
		attachHost(context);
		// Passing null makes the share click fall back to defaultShareListener.
		setShareFromCSListener(null);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.audio_play_dgc, this, true); 
		
		progressBar = (ProgressBar) findViewById(R.id.play_processbar);
		playIcon = (ImageView) findViewById(R.id.voice_play);
		timeText = (TextView) findViewById(R.id.voice_time);
		shareView = findViewById(R.id.share);
			
		// 100 is only a placeholder maximum until setAudio supplies a positive length.
		progressBar.setMax(100);
		progressBar.setProgress(0);
	
		timeText.setText("0\"");
		playIcon.setBackgroundDrawable(getResources().getDrawable(playIconRes));
		
		if(shareView != null) {
			shareView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The cast requires the Context to be an Activity whenever the layout contains
					// a share view.
					if(shareListener != null)
						CSShareLayout.ShowShareForPortal(audioId, shareListener, (Activity)context);
					else
						CSShareLayout.ShowShareForPortal(audioId, defaultShareListener, (Activity)context);
				}
			});
		}
		
		loader = new AudioFileCache(context);

		playedMs = 0;
		
		bindClick();
	}
	
	void bindClick() {
		if(playIcon != null) {
			playIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(v == playIcon) {
						togglePlayback();
					}
				}
			});
		}
	}
	
	/**
	 * The playing flag decides, not the MediaPlayer state. The flag is set only in onPrepared, so
	 * a tap while the file is loading or preparing starts playback again instead of stopping it.
	 */
	void togglePlayback() {
		Logger.log(TAG,"playing:" + playing + " audio_id:" + audioId);
		if(playing) {
			stopPlayback(true, "user stop");
		}		
		else {
			startPlayback();
		}
	}
	
	/**
	 * Asks the MediaPlayer itself, so unlike playing this is false while the player is still
	 * preparing.
	 */
	public boolean isMediaPlaying() {
		return (player != null && player.isPlaying());
	}
	
	/**
	 * Resets first so the listener sees an idle view; with defaultListener this also zeroes the
	 * progress.
	 */
	public void stopPlayback(boolean finished, String reason) {
		resetPlayer();
		listener.onPlayStopped(finished, reason, this);
	}
	
	/**
	 * Setting playing to false ends the running PlayThread at its next check, within about 100 ms.
	 */
	public void resetPlayer() {
		
		playing = false;
		playIcon.setBackgroundDrawable(getResources().getDrawable(playIconRes));
		releasePlayer();
	}
	
	/** Stops and releases the player; exceptions from stop are printed and not rethrown. */
	protected void releasePlayer() {
		if(player != null) {
			try {
				player.stop();
			}catch(Throwable t) {
				t.printStackTrace();
			}finally {
				player.release();
				player = null;
			}
		}
	}
	
	/** A start whose source could not be set or prepared: the player is released and the stop reported. */
	protected void abortStart(Exception e, String reason) {
		e.printStackTrace();
		if(player != null) {
			player.release();
			player = null;
		}
		stopPlayback(false, reason);
	}
	
	/**
	 * If the listener does not take over the start, the cache is asked for the file. A non-null
	 * return is treated as a local path and played at once; otherwise the callback later calls
	 * startPlayer or reports the load error.
	 */
	public void startPlayback() {
		if(listener.onPlayRequest(this)) {
			return ;
		}
		
		AudioFileCache.AudioLoadCallback acb = new AudioFileCache.AudioLoadCallback() {
			public void loadAudioSuccess(String id, String localPath, boolean cached) {
				startPlayer(localPath);
			}
			public void loadAudioError(String id, String errMsg) {
				stopPlayback(false, "load audio exception: " + errMsg);
			}
		};
		
		// String concatenation turns a null id into the text "null".
		String fp = loader.loadAudio("" + audioId, acb);
		if(null != fp)
			startPlayer(fp);
	}
	
	/**
	 * Ticks the progress while playing. Its constructor stores the new thread in playThread, so
	 * any earlier thread still running quits at its next check.
	 */
	class PlayThread extends Thread {
		PlayThread() { playThread = this; }
		public void run() {
			// Progress is estimated from 100 ms ticks, not read from the player. The loop ends
			// once playing turns false or a newer thread takes over.
			while(playing && playThread == this) {
				
				playedMs+=100L;			
				// The Handler belongs to the thread that constructed the view, so the progress bar
				// is updated there and not on this thread.
				handler.post(progressTask);
				
				try{
					sleep(100);
				}catch (Exception e) { }
			}
		}
	}
	
	final Handler handler = new Handler();
	/**
	 * Clamps the bar at audioLen. For example, with audioLen 2500 the 26th tick brings playedMs to
	 * 2600, and the bar stays at 2500.
	 */
	final Runnable progressTask = new Runnable() {
		public void run(){
			if(playedMs > audioLen) {
				progressBar.setProgress((int) audioLen);
				return ;
			}
			
			progressBar.setProgress((int) playedMs);
		}
	};
	
	/**
	 * Called with a local path from startPlayback or from the load callback. A player that is
	 * already playing is left alone, so a second call does not restart it. Any other old player is
	 * released and replaced before the listeners are attached.
	 */
	void startPlayer(String filepath) {
		if(filepath == null) {
			stopPlayback(false, "audio unexists");
			return ;
		}
		
		if(player != null && player.isPlaying()) {
			return ;
		}

		if(player != null) {
			player.release();
		}
		player = new MediaPlayer();
		
		// A MediaPlayer error stops playback as finished. showPlayError receives null, so no toast
		// is shown.
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer player, int what, int extra) {
				showPlayError(null);
				stopPlayback(true, "MediaPlayer error");
				return false;
			}
		});
		
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				stopPlayback(true, "MediaPlayer complete");
			}
		});
		
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// playing must be true before the thread starts, or its loop would exit at once.
			public void onPrepared(MediaPlayer player) {
				player.start();
				playing = true;
				playIcon.setBackgroundDrawable(getResources().getDrawable(stopIconRes));
				new PlayThread().start();
			}
		});
		
		// If setting the source or starting preparation fails, a toast is shown, the player is
		// released and nulled, and an unfinished stop is reported. Nulling first makes
		// releasePlayer inside stopPlayback skip the released player.
		try {
			player.setDataSource(filepath);
			player.prepareAsync();
		}catch (Exception e) { showPlayError(e); player.release(); player = null; stopPlayback(false, "play error");}
	}
	
	/**
	 * Only a real exception produces the stack trace and the short toast; null does nothing.
	 */
	void showPlayError(Exception e) {
		if(null != e) {
			e.printStackTrace();
			Toast.makeText(context, "播放语音失败，设备正忙！", Toast.LENGTH_SHORT).show();
		}
	}
}
