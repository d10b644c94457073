/*
 * Links the audio cache to the player: a loaded file's local path goes to startPlayer, and a load
 * error calls stopPlayback with false and the error message in the reason.
 */
package selnotia.widget;

import selnotia.audio.AudioFileCache;

/**
 * 语音文件下载好后开始播放，失败则按停止处理。
 */
class MiniLoadCallback implements AudioFileCache.AudioLoadCallback {
	final AudioPlayLayout layout;

	MiniLoadCallback(AudioPlayLayout layout) {
		this.layout = layout;
	}

	public void loadAudioSuccess(String id, String localPath, boolean cached) {
		layout.startPlayer(localPath);
	}

	public void loadAudioError(String id, String errMsg) {
		layout.stopPlayback(false, "load audio exception: " + errMsg);
	}
}
