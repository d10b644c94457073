/*
 * Static getters for values reported to the server: the fixed platform name "android",
 * Build.MODEL, the SDK level, and Build.PRODUCT, which getModule returns.
 */
package selnotia.log;

import android.os.Build;

/**
 * 上报给服务器的设备信息。
 */
public class DeviceInfo {

	public static String getPlatform() {
		return "android";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getModule() {
		return Build.PRODUCT;
	}
}
