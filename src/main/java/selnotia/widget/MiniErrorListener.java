/*
 * Handles a MediaPlayer error the same way as completion, with stopPlayback(true); returning true
 * tells MediaPlayer the error was handled.
 */
package selnotia.widget;

import android.media.MediaPlayer;

/**
 * 播放出错时停止播放；返回 true，不再触发完成回调。
 */
class MiniErrorListener implements MediaPlayer.OnErrorListener {
	final AudioPlayLayout layout;

	MiniErrorListener(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		layout.stopPlayback(true, "MediaPlayer error");
		return true;
	}
}
