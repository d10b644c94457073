/*
 * A compact player with no progress bar or share view. It inflates audio_play_mini and shows the
 * length in seconds next to a play icon. Taps, load results and player events go to separate
 * helper classes, each given this view. Stops still pass through stopPlayback and resetPlayer,
 * which restore the home_commercial_play icon and release the player. Failures to set the source
 * or prepare the player go through abortStart.
 */
package selnotia.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.audio.AudioFileCache;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;

import java.io.IOException;

public class AudioPlayMiniLayout extends AudioPlayLayout { 
	
	public static String miniTag = "AudioPlayMiniLayout-TAG";	
	
	public AudioPlayMiniLayout(Context context) {
		super(context);
		initView(context);
	}

	public AudioPlayMiniLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	@Override
	public void setAudio(String id, long len) {
		audioId = id;
		audioLen = len > 0 ? len : 0;
		
		int secs = (int) Math.ceil((double)audioLen/1000.0);

		timeText.setText( secs + "\"");
		
		playedMs = 0;
		
		if(StringUtil.isValid(audioId) && len > 0)
			audioValid = true;
		else
			audioValid = false;
	}
	
	/**
	 * Public setter for the listener; null selects defaultListener.
	 */
	public void setListener(AudioPlayListener li) {
		if(li == null) {
			listener = defaultListener;
		}
		else
			listener = li;
	}	
	
	@Override
	public String getAudioId() {
		return audioId;
	}
	
	@Override
	public long getAudioLen() {
		return audioLen;
	}
	
	@Override
	public boolean isAudioValid() {
		return audioValid;
	}	
	
	@Override
	void initView(Context context) {
		this.context = context;
		
		// attachHost runs before inflation, and no share listener is set in this layout.
		attachHost(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.audio_play_mini, this, true); 
		
		playIcon = (ImageView) findViewById(R.id.voice_play);
		timeText = (TextView) findViewById(R.id.voice_time);
	
		timeText.setText("0\"");
		playIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_commercial_play));		
		
		loader = new AudioFileCache(context);

		playedMs = 0;
		
		bindClick();
	}	
	
	@Override
	void bindClick() {
		if(playIcon != null) {
			playIcon.setOnClickListener(new MiniClickListener(this));
		}
	}	
	
	@Override
	void togglePlayback() {
		Logger.log(miniTag,"playing:" + playing + " audio_id:" + audioId);
		if(playing) {
			stopPlayback(true, "user stop");
		}		
		else {
			startPlayback();
		}
	}
	
	@Override
	public void stopPlayback(boolean finished, String reason) {
		resetPlayer();
		listener.onPlayStopped(finished, reason, this);
	}
	
	@Override
	public void resetPlayer() {
		playing = false;
		playIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_commercial_play));
		releasePlayer();
	}	
	
	@Override
	public void startPlayback() {
		if(listener.onPlayRequest(this)) {
			return ;
		}
		
		String fp = loader.loadAudio("" + audioId, new MiniLoadCallback(this));
		if(null != fp)
			startPlayer(fp);
	}
	
	/**
	 * The same 100 ms ticking loop as the base thread, but it posts miniTask through miniHandler.
	 * An older thread quits once playThread names a newer one.
	 */
	class PlayThread extends Thread {
		PlayThread() { playThread = this; }
		public void run() {
			while(playing && playThread == this) {
				
				playedMs+=100L;			
				miniHandler.post(miniTask);
				
				try{
					sleep(100);
				}catch (Exception e) { }
			}
		}
	}
	
	final Handler miniHandler = new Handler();
	final Runnable miniTask = new MiniProgressRunnable(this);
	
	@Override
	void startPlayer(String filepath) {
		if(filepath == null) {
			stopPlayback(false, "audio unexists");
			return ;
		}
		
		if(player != null) {
			player.release();
		}
		player = new MediaPlayer();
				
		player.setOnErrorListener(new MiniErrorListener(this));		
		player.setOnCompletionListener(new MiniCompletionListener(this));		
		player.setOnPreparedListener(new MiniPreparedListener(this));
		
		// Failures here are printed, the player is released and onPlayStopped is called. There is
		// no toast.
		try {
			player.setDataSource(filepath);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			abortStart(e, "audio unreadable");
		} catch (SecurityException e) {
			abortStart(e, "audio unreadable");
		} catch (IllegalStateException e) {
			abortStart(e, "audio unreadable");
		} catch (IOException e) {
			abortStart(e, "audio unreadable");
		}

	}
}
