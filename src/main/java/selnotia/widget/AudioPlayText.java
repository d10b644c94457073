/*
 * A text-style player on the audio_play_text layout. The whole view takes taps, pindao_voice_3 is
 * the idle icon, and the label shows the clip length in seconds. It keeps the base order of reset
 * before notify, but hands clicks, load results, ticks and player events to helper classes given
 * this view. AudioPlayPreparedListener handles preparation. Failures to set the source or start
 * preparing are reported through abortStart with the reason "audio unplayable".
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

public class AudioPlayText extends AudioPlayLayout { 
	
	public static String textTag = "AudioPlayText-TAG";	
		
	public AudioPlayText(Context context) {
		super(context);
		initView(context);
	}

	public AudioPlayText(Context context, AttributeSet attrs) {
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
		
		attachHost(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.audio_play_text, this, true); 
		
		playIcon = (ImageView) findViewById(R.id.voice_play);
		timeText = (TextView) findViewById(R.id.voice_time);
	
		// Either child may be missing from the layout without failing construction.
		if(timeText != null)
			timeText.setText("0\"");
		if(playIcon != null){
			playIcon.setBackgroundResource(R.drawable.pindao_voice_3);
		}
		
		loader = new AudioFileCache(context);

		playedMs = 0;
		
		bindClick();
	}	
	
	@Override
	void bindClick() {
		// Click handling is bound to the whole view through MiniClickListener, not to playIcon.
		setOnClickListener(new MiniClickListener(this));
	}	
	
	@Override
	void togglePlayback() {
		Logger.log(textTag,"playing:" + playing + " audio_id:" + audioId);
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
		playIcon.setBackgroundResource(R.drawable.pindao_voice_3);
		releasePlayer();
	}	
	
	@Override
	public void startPlayback() {
		if(listener.onPlayRequest(this)) {
			return ;
		}
		
		String fp = loader.loadAudio("" + audioId, new MiniLoadCallback(this));
		if(null != fp) {
			startPlayer(fp);
		}
	}
	
	/**
	 * Adds 100 ms per tick and posts textTask through textHandler until playing turns false or a
	 * newer thread takes over playThread.
	 */
	class PlayThread extends Thread {
		PlayThread() { playThread = this; }
		public void run() {
			while(playing && playThread == this) {
				
				playedMs+=100L;			
				textHandler.post(textTask);
				
				try{
					sleep(100);
				}catch (Exception e) { }
			}
		}
	}
	
	final Handler textHandler = new Handler();
	final Runnable textTask = new MiniProgressRunnable(this);
	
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
		player.setOnPreparedListener(new AudioPlayPreparedListener(this));
		
		// Failures are printed, the player is released and onPlayStopped is called. There is
		// no toast.
		try {
			player.setDataSource(filepath);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			abortStart(e, "audio unplayable");
		} catch (SecurityException e) {
			abortStart(e, "audio unplayable");
		} catch (IllegalStateException e) {
			abortStart(e, "audio unplayable");
		} catch (IOException e) {
			abortStart(e, "audio unplayable");
		}
	}
}
