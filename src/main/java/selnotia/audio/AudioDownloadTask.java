/*
 * Runs on the worker thread that loadAudio starts, and posts exactly one AudioLoadedRunnable to
 * the main handler for each of its three outcomes: already cached, downloaded, or failed.
 */
package selnotia.audio;

import java.io.File;

/**
 * 后台下载一段语音，结果交给 AudioLoadedRunnable 在 UI 线程回调。
 */
class AudioDownloadTask implements Runnable {
	final AudioFileCache cache;
	final String id;
	final AudioFileCache.AudioLoadCallback callback;

	AudioDownloadTask(AudioFileCache cache, String id, AudioFileCache.AudioLoadCallback callback) {
		this.cache = cache;
		this.id = id;
		this.callback = callback;
	}

	@Override
	public void run() {
		File f = cache.netFile(id);
		if (f != null && f.length() > 0) {
			cache.mainHandler.post(new AudioLoadedRunnable(callback, id, f.getAbsolutePath(), true, null));
			return;
		}
		try {
			String path = cache.download(id);
			cache.mainHandler.post(new AudioLoadedRunnable(callback, id, path, false, null));
		} catch (Exception e) {
			// The message is prefixed with "", so a null message becomes the text "null", errMsg
			// is never null here, and the callback always takes the error branch.
			cache.mainHandler.post(new AudioLoadedRunnable(callback, id, null, false, "" + e.getMessage()));
		}
	}
}
