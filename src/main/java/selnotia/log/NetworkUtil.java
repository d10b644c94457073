/*
 * Reads the active network from ConnectivityManager and sorts it into one of three codes.
 */
package selnotia.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前联网方式。
 */
public class NetworkUtil {

	/**
	 * -1 没有联网，1 手机网络（2G/3G），2 wifi 或其他。
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected type other than TYPE_MOBILE, such as ethernet, also gives 2.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
	}
}
