/*
 * When the MediaPlayer reaches the end, stops playback through the layout, passing true and a
 * reason naming completion.
 */
package selnotia.widget;

import android.media.MediaPlayer;

/**
 * 播放完毕。
 */
class MiniCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioPlayLayout layout;

	MiniCompletionListener(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		layout.stopPlayback(true, "MediaPlayer complete");
	}
}
