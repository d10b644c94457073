/*
 * Wraps one private SharedPreferences file as a string key-value store. Plain get, put and remove
 * calls sit beside two record types built on them. Shop chat messages are kept as one JSON array
 * per shop and user key, appended by saveMessage and read back in windows by getMsgList. Thumbnail
 * paths are stored under "thumb:" keys. Every write goes through put and commits synchronously.
 */
package selnotia.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import selnotia.log.Logger;
import selnotia.log.MsgRecord;

import java.util.Vector;

/**
 * 应用的本地键值（SharedPreferences）：login_phone、ibg_udid、session_id、safe_md5、
 * 各种 JSON 缓存，还有商家聊天记录和相册缩略图路径。
 */
public class PrefStore {

	static final String TAG = "PrefStore";
	public static final String PREFS_NAME = "selnotia.shuiji.namespace";

	protected Context context;
	protected SharedPreferences prefs;

	public PrefStore(Context context) {
		this.context = context;
		// Every PrefStore opened with this name reads and writes the same preferences file.
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 没有保存过时返回 null。
	 */
	public String getValue(String key) {
		return prefs.getString(key, null);
	}

	public boolean hasValue(String key) {
		return prefs.contains(key);
	}

	/**
	 * 有则覆盖，无则新增。remark 是旧库的备注列，没有人读，不保存。
	 */
	public boolean put(String key, String value, String remark) {
		// commit writes synchronously and returns false if the write fails. A key that already
		// exists is overwritten.
		return prefs.edit().putString(key, value).commit();
	}

	public boolean remove(String key) {
		return prefs.edit().remove(key).commit();
	}

	static String msgKey(String shopId, String phoneUid) {
		// For example, shop "12" and user "u9" give the key "shop_im_msgs:12:u9".
		return "shop_im_msgs:" + shopId + ":" + phoneUid;
	}

	/**
	 * 追加一条与商家的聊天记录。from 是 "user" 或 "shop"；saveTime 为空时取当前秒数；
	 * json 是收到的原始消息，显示用不到，不保存。
	 */
	public synchronized boolean saveMessage(String shopId, String phoneUid, String msg, String from,
			String saveTime, String json) {
		try {
			// The whole history is read, appended to and written back each time. synchronized
			// orders these steps only among calls on this same instance.
			String saved = getValue(msgKey(shopId, phoneUid));
			JSONArray list = saved == null ? new JSONArray() : new JSONArray(saved);
			JSONObject rec = new JSONObject();
			rec.put("msg", msg);
			rec.put("from", from);
			// A missing or empty time becomes whole seconds: 1700000000123 ms is stored as
			// "1700000000".
			rec.put("save_time", saveTime == null || saveTime.length() == 0
					? "" + System.currentTimeMillis() / 1000 : saveTime);
			list.put(rec);
			return put(msgKey(shopId, phoneUid), list.toString(), "");
		} catch (Exception e) {
			Logger.log(TAG, "saveMessage:" + e.getMessage());
			return false;
		}
	}

	/**
	 * 从最新一条往前跳过 begin 条，取至多 count 条，按时间先后返回。
	 */
	public synchronized Vector<MsgRecord> getMsgList(String shopId, String phoneUid, int begin, int count) {
		Vector<MsgRecord> ret = new Vector<MsgRecord>();
		try {
			String saved = getValue(msgKey(shopId, phoneUid));
			if (saved == null) {
				return ret;
			}
			JSONArray list = new JSONArray(saved);
			// end is the index just past the newest record still wanted. With 25 records, begin 5
			// and count 10: end is 20 and i runs 10..19, oldest first. If begin is at least the
			// length, the loop does not run.
			int end = list.length() - begin;
			for (int i = Math.max(0, end - count); i < end; i++) {
				JSONObject rec = list.getJSONObject(i);
				MsgRecord r = new MsgRecord();
				r.put("msg", rec.optString("msg"));
				r.put("from", rec.optString("from"));
				r.put("save_time", rec.optString("save_time"));
				ret.add(r);
			}
		} catch (Exception e) {
			Logger.log(TAG, "getMsgList:" + e.getMessage());
		}
		return ret;
	}

	/**
	 * 记下图片文件 fileName 的缩略图路径（srcPath 是原图，只用缩略图）。
	 */
	public boolean addThumb(String fileName, String srcPath, String thumbPath) {
		// Thumbnail keys share the preferences namespace with every other key, kept apart only by
		// the "thumb:" prefix.
		return put("thumb:" + fileName, thumbPath, "");
	}

	/**
	 * 没有记过时返回 null。
	 */
	public String getThumbPath(String fileName) {
		return getValue("thumb:" + fileName);
	}
}
