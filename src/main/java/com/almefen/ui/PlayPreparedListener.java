/*
 * Once MediaPlayer is prepared, starts playback and begins tracking progress.
 */
package com.almefen.ui;

import android.media.MediaPlayer;

/**
 * 准备好后开始播放，换上停止图标，起进度线程。
 */
class PlayPreparedListener implements MediaPlayer.OnPreparedListener {
	final AudioPlayLayout layout;

	PlayPreparedListener(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		// 进度线程只在 playing 为真时循环，要先置上
		layout.playing = true;
		// Reset before the progress thread starts, so counting begins at zero instead of where an
		// earlier clip stopped.
		layout.playedMillis = 0;
		layout.playButton.setBackgroundDrawable(layout.getResources().getDrawable(AudioPlayLayout.stopIcon));
		layout.new ProgressThread().start();
	}
}
