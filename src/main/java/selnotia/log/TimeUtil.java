/*
 * Builds display text from millisecond timestamps and also returns Calendar instances set to
 * midnight of today or yesterday, in the default time zone.
 */
package selnotia.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间的显示文字，参数都是毫秒。
 */
public class TimeUtil {

	/**
	 * 相对现在的时间：刚刚、N分钟前、N小时前、N天前，30天以上显示日期。
	 */
	public static String formatTime(long ms) {
		// A timestamp in the future gives a negative diff, which falls into the first bucket and
		// shows 刚刚.
		long diff = System.currentTimeMillis() - ms;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			// Integer division truncates, so 119 minutes shows as 1小时前 in the next bucket, and 59
			// minutes 59 seconds shows 59分钟前 here.
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// 30*24*60*60 fits in an int, and the final 1000L makes the product a long before it could
		// overflow, because 2,592,000,000 is larger than any int.
		if (diff < 30 * 24 * 60 * 60 * 1000L) {
			return diff / (24 * 60 * 60 * 1000L) + "天前";
		}
		// SimpleDateFormat uses the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/**
	 * 当前时刻，如 "14:05:32"。
	 */
	public static String currentTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/**
	 * 今天 0 点。
	 */
	public static Calendar todayStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * 昨天 0 点。
	 */
	public static Calendar yesterdayStart() {
		Calendar c = todayStart();
		// Subtracting a day rolls back across month and year boundaries: 1 March gives the last
		// day of February.
		c.add(Calendar.DAY_OF_MONTH, -1);
		return c;
	}
}
