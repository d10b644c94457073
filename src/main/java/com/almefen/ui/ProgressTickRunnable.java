/*
 * Shows played time on the progress bar and the seconds label.
 */
package com.almefen.ui;

/**
 * 播放中每 100 毫秒更新一次进度条和秒数。
 */
class ProgressTickRunnable implements Runnable {
	final AudioPlayLayout layout;

	ProgressTickRunnable(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		long ms = Math.min(layout.playedMillis, layout.audioLen);
		layout.progressBar.setProgress((int) ms);
		// Played time is first capped at audioLen, then rounded up to whole seconds: 1 ms shows 1,
		// 1000 ms shows 1, 1001 ms shows 2.
		layout.timeText.setText((int) Math.ceil(ms / 1000.0) + "\"");
	}
}
