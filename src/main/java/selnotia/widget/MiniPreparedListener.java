package selnotia.widget;

import android.media.MediaPlayer;

import selnotia.koudaits.R;

/**
 * 准备好后开始播放，换成停止图标，并启动计时线程。
 */
class MiniPreparedListener implements MediaPlayer.OnPreparedListener {
	final AudioPlayMiniLayout owner;

	MiniPreparedListener(AudioPlayMiniLayout owner) {
		this.owner = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		// playing must be true before the thread starts, or its loop ends at once.
		owner.playing = true;
		owner.playedMs = 0;
		owner.playIcon.setBackgroundResource(R.drawable.dgc_audio_stop);
		owner.new PlayThread().start();
	}
}
