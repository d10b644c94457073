/*
 * Static wrappers over android.util.Log. log and info both write at info level, while debug, warn
 * and error map to Log.d, Log.w and Log.e.
 */
package selnotia.log;

import android.util.Log;

/**
 * 日志输出，按级别写到 android.util.Log。
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
