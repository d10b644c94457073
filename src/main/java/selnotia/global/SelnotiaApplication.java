package selnotia.global;

import com.baidu.location.LocationClient;
import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.util.prefs.AppPreferences;

import java.util.HashMap;

/**
 * 全应用共用的状态：百度定位客户端，以及内存里的全局值
 * （gps_lng / gps_lat 为 Double，loc_addr，phone_uid，打开着的聊天 "shop_im:uid" 等）。
 */
public class SelnotiaApplication extends MainApplication {

	public LocationClient locationClient = null;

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
}
