/*
 * Caches decoded bitmaps by url in a map of SoftReferences. The garbage collector may clear an
 * entry under memory pressure, and the next call then downloads the image again. Both methods lock
 * the same instance.
 */
package selnotia.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import selnotia.log.Logger;

/**
 * Downloads bitmaps on the caller's thread and keeps them in memory by url until clearCache.
 */
public class HttpImageLoader {
	static final String TAG = "HttpImageLoader-TAG";
	HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/** null when the image can't be read */
	public synchronized Bitmap loadBitmap(String url) {
		// The lock is held across the whole download, so calls on one loader run one at a time,
		// even for different urls.
		SoftReference<Bitmap> ref = cache.get(url);
		Bitmap bitmap = (ref != null) ? ref.get() : null;
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			// A status other than 200 or a failed decode leaves bitmap null. Nothing is cached in
			// that case, so the next call tries again.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			Logger.log(TAG, "load failed:" + url + " " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (bitmap != null) {
			cache.put(url, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	public synchronized void clearCache() {
		cache.clear();
	}
}
