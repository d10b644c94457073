/*
 * Bridges the audio file cache to the play layout: a loaded file, cached or freshly downloaded,
 * starts playback, and a load error stops the layout with failure status.
 */
package com.almefen.ui;

import selnotia.audio.AudioFileCache;

/**
 * 语音下载完后开始播放。
 */
class AudioCacheCallback implements AudioFileCache.AudioLoadCallback {
	final AudioPlayLayout layout;

	AudioCacheCallback(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public void loadAudioSuccess(String id, String localPath, boolean cached) {
		layout.startPlayer(localPath);
	}

	@Override
	public void loadAudioError(String id, String errMsg) {
		layout.stopWithReason(false, "load audio failed: " + errMsg);
	}
}
