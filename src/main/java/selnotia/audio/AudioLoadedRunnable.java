/*
 * Carries one download outcome from the worker thread to the main thread; run chooses the success
 * or error method by whether errMsg is null, and does nothing when no callback was given.
 */
package selnotia.audio;

/**
 * 在 UI 线程把下载结果交给回调：errMsg 为 null 即成功。
 */
class AudioLoadedRunnable implements Runnable {
	final AudioFileCache.AudioLoadCallback callback;
	final String id;
	final String path;
	final boolean cached;
	final String errMsg;

	AudioLoadedRunnable(AudioFileCache.AudioLoadCallback callback, String id, String path, boolean cached,
			String errMsg) {
		this.callback = callback;
		this.id = id;
		this.path = path;
		this.cached = cached;
		this.errMsg = errMsg;
	}

	@Override
	public void run() {
		if (callback == null) {
			return;
		}
		if (errMsg == null) {
			callback.loadAudioSuccess(id, path, cached);
		} else {
			callback.loadAudioError(id, errMsg);
		}
	}
}
