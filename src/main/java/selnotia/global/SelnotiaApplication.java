/*
 * Application subclass that holds shared state: a Baidu LocationClient created in onCreate and a
 * key-value map read and written through synchronized accessors. getGpsLocation combines the map's
 * live coordinates with the last pair saved in a PrefStore.
 */
package selnotia.global;

import com.baidu.location.LocationClient;
import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.util.prefs.AppPreferences;

import java.util.HashMap;

import selnotia.log.StringUtil;
import selnotia.store.PrefStore;

/**
 * 全应用共用的状态：百度定位客户端，以及内存里的全局值
 * （gps_lng / gps_lat 为 Double，loc_addr，phone_uid，打开着的聊天 "shop_im:uid" 等）。
 */
public class SelnotiaApplication extends MainApplication {

	public LocationClient locationClient = null;

	/**
	 * Guarded by this object's monitor through getValue and setValue; reading it directly skips
	 * that lock.
	 */
	HashMap<String, Object> values = new HashMap<String, Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		// AppPreferences 要先有 context 才能用。
		AppPreferences.setContext(this);
		locationClient = new LocationClient(this);
	}

	/**
	 * 没有设过时返回 null。
	 */
	public synchronized Object getValue(String key) {
		return values.get(key);
	}

	public synchronized void setValue(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * 现在的位置 {经度, 纬度}：定位到的 gps_lng / gps_lat；两个绝对值加起来不到 0.1 算没定位到，
	 * 这时用 store 里上次存下的那一对（两个都在、都是数才用）。
	 */
	public double[] getGpsLocation(PrefStore store) {
		Object lng = getValue("gps_lng");
		Object lat = getValue("gps_lat");
		// A missing or non-Double value counts as 0, so a key that was never set gives {0, 0}.
		double[] place = {lng instanceof Double ? (Double) lng : 0, lat instanceof Double ? (Double) lat : 0};
		String storedLng = store.getValue("gps_lng");
		String storedLat = store.getValue("gps_lat");
		// Example: live {0.03, 0.05} sums to 0.08 < 0.1, so stored "120.1" and "30.2" replace it.
		// Live {120.1, 0} sums to 120.1 and is kept.
		if (Math.abs(place[0]) + Math.abs(place[1]) < 0.1 && StringUtil.isNumeric(storedLng) && StringUtil.isNumeric(storedLat)) {
			// Both coordinates are replaced together, so the result never mixes a live value with
			// a stored one.
			place[0] = Double.parseDouble(storedLng);
			place[1] = Double.parseDouble(storedLat);
		}
		return place;
	}
}
