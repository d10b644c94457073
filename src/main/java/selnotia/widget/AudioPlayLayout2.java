/*
 * Gives AudioPlayLayout the audio_play_layout2 layout and gray pause and play icons; only the view
 * setup changes, and playback, progress and stopping are inherited.
 */
package selnotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import selnotia.audio.AudioFileCache;
import selnotia.koudaits.R;

public class AudioPlayLayout2 extends AudioPlayLayout {

	public static String layout2Tag = "AudioPlayLayout2-TAG";	
	
	public AudioPlayLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	@Override
	void initView(Context context) {
		
		// These assign the shared static fields, so the gray icons are what every instance reads
		// the next time its icon changes.
		stopIconRes  = R.drawable.voice_gray_pause;
		playIconRes = R.drawable.voice_gray_play;
		
		this.context = context;		
		attachHost(context);		
		setShareFromCSListener(null);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.audio_play_layout2, this, true); 
		
		progressBar = (ProgressBar) findViewById(R.id.play_processbar);
		playIcon = (ImageView) findViewById(R.id.voice_play);
		timeText = (TextView) findViewById(R.id.voice_time);
		shareView = findViewById(R.id.share);
			
		progressBar.setMax(100);
		progressBar.setProgress(0);
	
		timeText.setText("0\"");
		playIcon.setBackgroundDrawable(getResources().getDrawable(playIconRes));
		
		if(shareView != null) {
			// Share taps go to ShareClickListener, given this view and the Context, instead of the
			// inline handler.
			shareView.setOnClickListener(new ShareClickListener(this, context));
		}
		
		loader = new AudioFileCache(context);

		playedMs = 0;
		
		bindClick();
	}	
}
