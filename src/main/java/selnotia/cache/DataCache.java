/*
 * Key-value store with one file per key under the data_cache sub path: fileOf maps a key to its
 * URL-encoded file name, getValue reads that file and put overwrites it.
 */
package selnotia.cache;

import android.content.Context;

import selnotia.log.FileHelper;

import java.io.File;
import java.net.URLEncoder;

/**
 * 存储卡上的键值缓存，每个键一个文件（base/district/data_cache 下），
 * 清除应用数据后仍在，比如上次生成的游客 udid。
 */
public class DataCache {

	public static final String DIR = "data_cache";

	protected Context context;

	public DataCache(Context context) {
		this.context = context;
	}

	/**
	 * 键里的 ':' 等字符在存储卡上不能做文件名，按 URL 编码。没有存储卡时返回 null。
	 */
	File fileOf(String key) {
		String dir = FileHelper.getSubPathOf(context, DIR);
		if (dir == null) {
			return null;
		}
		try {
			// For example, the key "a:b" becomes the file name "a%3Ab".
			return new File(dir, URLEncoder.encode(key, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 没有保存过或没有存储卡时返回 null。
	 */
	public String getValue(String key) {
		File f = fileOf(key);
		if (f == null || !f.exists()) {
			return null;
		}
		return FileHelper.readFile(f);
	}

	/**
	 * remark 是旧库的备注列，没有人读，不保存。
	 */
	public boolean put(String key, String value, String remark) {
		File f = fileOf(key);
		// Returns false when there is no directory or the write fails.
		return f != null && FileHelper.writeFile(f, value);
	}
}
