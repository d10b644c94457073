package selnotia.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import selnotia.log.Logger;

/**
 * Downloads one file into a folder, named after the last segment of the url's path. The
 * constructor asks the server for the size; download() blocks, reports the bytes written so far
 * and stops early once stopped is set. One connection writes the whole file, whatever threadNum.
 */
public class FileDownloader {
	public static String TAG = "FileDownloader-TAG";

	public interface OnDownloadListener {
		void OnDownloadSize(int size);
	}

	public int fileSize = 0;
	public volatile boolean stopped = false;

	final String url;
	final File saveFile;

	public FileDownloader(String url, File saveDir, int threadNum, Context context) throws IOException {
		this.url = url;
		String path = new URL(url).getPath();
		saveFile = new File(saveDir, path.substring(path.lastIndexOf('/') + 1));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("server answered " + conn.getResponseCode());
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		Logger.log(TAG, "file:" + saveFile + " size:" + fileSize);
	}

	public void download(OnDownloadListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		InputStream in = conn.getInputStream();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(saveFile);
			byte[] buf = new byte[8192];
			int done = 0;
			int n;
			while (!stopped && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				if (listener != null)
					listener.OnDownloadSize(done);
			}
		} finally {
			if (out != null)
				out.close();
			in.close();
			conn.disconnect();
		}
	}
}
