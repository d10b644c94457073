/*
 * Keeps one .amr file per audio id in the audio_net directory. loadAudio answers at once with a
 * path when a non-empty file exists. Otherwise it starts an AudioDownloadTask, which calls
 * download and reports back through mainHandler. Recordings enter the same directory through
 * copyToNetDir under their server id, so a later loadAudio finds them without downloading. netFile
 * gives null when there is no storage card, and every caller treats null as failure.
 */
package selnotia.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import selnotia.koudaits.R;
import selnotia.log.FileHelper;
import selnotia.log.Logger;
import selnotia.net.ServicePathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 语音文件缓存：按 audio_id 从服务器下载一次到存储卡 audio_net 目录，以后直接给本地路径。
 * 自己录的语音上传成功后也复制进来，不必再下载。
 */
public class AudioFileCache {

	static final String TAG = "AudioFileCache";
	public static final String NET_DIR = "audio_net";
	public static final String SUFFIX = ".amr";

	public interface AudioLoadCallback {
		/** cached 为 true 表示下载线程开始时文件已被别的请求下好。 */
		public void loadAudioSuccess(String id, String localPath, boolean cached);

		public void loadAudioError(String id, String errMsg);
	}

	protected Context context;
	/**
	 * Bound to the main looper, so every result that AudioDownloadTask posts reaches the callback
	 * on the UI thread.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AudioFileCache(Context context) {
		this.context = context;
	}

	/**
	 * 没有存储卡时返回 null。
	 */
	File netFile(String id) {
		String dir = FileHelper.getSubPathOf(context, NET_DIR);
		return dir == null ? null : new File(dir, id + SUFFIX);
	}

	/**
	 * 已缓存时直接返回本地路径，不回调；否则在后台下载并返回 null，结果在 UI 线程回调。
	 */
	public String loadAudio(String id, AudioLoadCallback callback) {
		File f = netFile(id);
		// A zero-length file counts as not cached, so an empty leftover is fetched again.
		if (f != null && f.length() > 0) {
			return f.getAbsolutePath();
		}
		new Thread(new AudioDownloadTask(this, id, callback)).start();
		return null;
	}

	/**
	 * 先写临时文件，下完再改名，半截文件不会被当成缓存。
	 */
	String download(String id) throws IOException {
		File f = netFile(id);
		if (f == null) {
			throw new IOException("没有存储卡");
		}
		// The id is added as the only query parameter to the address built from
		// comm_down_audio_url.
		String url = new ServicePathManager(context).buildUrl(R.string.comm_down_audio_url) + "?id=" + id;
		Logger.log(TAG, "download:" + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits up to 10 s to connect and 60 s per read; a timeout is an IOException, which
		// AudioDownloadTask reports as an error.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + conn.getResponseCode());
			}
			File tmp = new File(f.getPath() + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// When renameTo returns false, the .tmp file stays behind and the id is not cached.
			if (!tmp.renameTo(f)) {
				throw new IOException("rename failed");
			}
		} finally {
			conn.disconnect();
		}
		return f.getAbsolutePath();
	}

	/**
	 * 录音文件改名，名字末尾带上时长（毫秒），如 a_tmp1.amr 录了 2300 毫秒成 a_tmp1_2300.amr；
	 * 服务器从这个数读出 xlen。改名失败返回 null。
	 */
	public String renameFile(String path, long lenMs) {
		File src = new File(path);
		String name = src.getName();
		int dot = name.lastIndexOf('.');
		// A name whose only dot is the first character counts as having no extension: ".amr"
		// recorded for 2300 ms becomes ".amr_2300".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		File dst = new File(src.getParentFile(), base + "_" + lenMs + ext);
		// On failure the source file keeps its old name.
		return src.renameTo(dst) ? dst.getAbsolutePath() : null;
	}

	/**
	 * 上传成功后把录音按 audio_id 复制进缓存目录。
	 */
	public boolean copyToNetDir(String path, String audioId) {
		File f = netFile(audioId);
		if (f == null) {
			// Without a storage card nothing is copied, and the caller gets false.
			return false;
		}
		try {
			FileHelper.copyFile(new File(path), f);
			return true;
		} catch (IOException e) {
			Logger.log(TAG, "copyToNetDir:" + e.getMessage());
			return false;
		}
	}
}
