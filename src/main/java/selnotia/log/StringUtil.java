/*
 * Static string helpers. The two number checks work by trying to parse and catching the failure.
 * The formatters use Locale.US, so the decimal separator is always "."
 */
package selnotia.log;

import java.util.Locale;
import java.util.Random;

/**
 * 字符串的判断、格式化和拼接。
 */
public class StringUtil {

	static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * 能按数字解析，如 "116.3"、"-5"。
	 */
	public static boolean isNumeric(String s) {
		if (s == null) {
			return false;
		}
		try {
			// parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so these count
			// as numeric.
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 整数，如 "123"。
	 */
	public static boolean isLong(String s) {
		if (s == null) {
			return false;
		}
		try {
			// Decimals such as "1.0" and values outside the long range fail here.
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * 可用的 id：非空且不是 "null"，"0" 由调用者自己判断。
	 */
	public static boolean isValid(String id) {
		// Only the exact lowercase "null" is rejected, so "NULL" passes.
		return id != null && id.length() > 0 && !id.equals("null");
	}

	/**
	 * 保留 n 位小数，如 (116.38742, 3) 得 "116.387"。
	 */
	public static String formatDouble(double d, int n) {
		// n becomes part of the pattern, so n 0 gives "%.0f" and no decimal point.
		return String.format(Locale.US, "%." + n + "f", d);
	}

	/**
	 * 距离（米）的显示文字：不足1000米显示米，否则显示公里。
	 */
	public static String formatDistance(int m) {
		if (m < 1000) {
			return m + "米";
		}
		// 1234 m becomes 1.234 and is shown as "1.2公里", while 999 stays "999米".
		return formatDouble(m / 1000.0, 1) + "公里";
	}

	public static StringBuffer append(StringBuffer buf, String... parts) {
		for (String s : parts) {
			buf.append(s);
		}
		return buf;
	}

	/**
	 * n 个随机的小写字母和数字，用作文件名。
	 */
	public static String randomString(int n) {
		// A new Random is made on each call. Each character is drawn from the 36 in CHARS, and n 0
		// gives "".
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
