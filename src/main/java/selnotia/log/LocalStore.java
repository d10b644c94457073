/*
 * A thin wrapper over one private SharedPreferences file per section name. Each write opens its
 * own editor and commits it at once.
 */
package selnotia.log;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按 section 分开保存的本地键值，每个 section 一个 SharedPreferences 文件。
 */
public class LocalStore {

	protected SharedPreferences prefs;

	public LocalStore(Context context, String section) {
		prefs = context.getSharedPreferences(section, Context.MODE_PRIVATE);
	}

	public boolean put(String key, String value) {
		// commit writes synchronously and returns false if the write failed, so the caller learns
		// the outcome at once.
		return prefs.edit().putString(key, value).commit();
	}

	public boolean put(String key, long value) {
		return prefs.edit().putLong(key, value).commit();
	}

	/**
	 * 没有保存过时返回 null。
	 */
	public String getString(String key) {
		return prefs.getString(key, null);
	}

	/**
	 * 没有保存过时返回 0。
	 */
	public long getLong(String key) {
		// A stored 0 cannot be told apart from a key that was never saved.
		return prefs.getLong(key, 0);
	}

	public boolean remove(String key) {
		return prefs.edit().remove(key).commit();
	}
}
