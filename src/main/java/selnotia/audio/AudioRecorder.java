/*
 * Records microphone audio as AMR-NB into the path that createFile sets. start refuses while
 * filePath is null, so it must follow a successful createFile. cancel stops and releases the
 * recorder and clears it, which lets start run again.
 */
package selnotia.audio;

import android.content.Context;
import android.media.MediaRecorder;

import selnotia.log.FileHelper;
import selnotia.log.Logger;

/**
 * 用话筒录一段 AMR 语音到存储卡 audio_record 目录。
 */
public class AudioRecorder {

	static final String TAG = "AudioRecorder";
	public static final String RECORD_DIR = "audio_record";

	public String filePath = null;

	protected Context context;
	MediaRecorder recorder = null;

	public AudioRecorder(Context context) {
		this.context = context;
	}

	/**
	 * 定下录音文件 name.amr 的路径并返回；没有存储卡时返回 null。
	 */
	public String createFile(String name) {
		String dir = FileHelper.getSubPathOf(context, RECORD_DIR);
		// Example: name a_tmp1 gives dir/a_tmp1.amr; a null dir also clears any earlier path.
		filePath = dir == null ? null : dir + "/" + name + AudioFileCache.SUFFIX;
		return filePath;
	}

	/**
	 * 成功返回 "success"，否则返回原因。
	 */
	public String start() {
		if (filePath == null) {
			return "没有存储卡";
		}
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
			return "success";
		} catch (Exception e) {
			Logger.log(TAG, "start:" + e.getMessage());
			// Releasing and clearing the recorder on failure means cancel never calls stop on a
			// recorder that did not start.
			recorder.release();
			recorder = null;
			return "" + e.getMessage();
		}
	}

	/**
	 * 停止录音，文件留着（发送或删除由调用方决定）。
	 */
	public void cancel() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停会抛出，这时文件里没有可用的声音
			Logger.log(TAG, "stop:" + e.getMessage());
		}
		recorder.release();
		recorder = null;
	}
}
