package selnotia.widget;

/**
 * 没有进度条的播放器用秒数显示进度：已播放的秒数（向上取整，不超过语音长度）。
 */
class MiniProgressRunnable implements Runnable {
	final AudioPlayLayout layout;

	MiniProgressRunnable(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		long ms = Math.min(layout.playedMs, layout.audioLen);
		// For example, 2300 ms played of a 5000 ms clip shows 3", and past the end the clamp holds
		// the value at the clip length.
		layout.timeText.setText((int) Math.ceil(ms / 1000.0) + "\"");
	}
}
