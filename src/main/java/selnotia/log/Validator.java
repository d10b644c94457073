/*
 * Uses regex and length checks. matches must cover the whole string, so extra characters at either
 * end fail.
 */
package selnotia.log;

/**
 * 注册、登录时输入的检查。
 */
public class Validator {

	/**
	 * 11 位数字的手机号码，以 1 开头。
	 */
	public static boolean isPhone(String phone) {
		// phone must be non-null.
		return phone.matches("1\\d{10}");
	}

	/**
	 * 6-16 位，不含空白。
	 */
	public static boolean isValidPassword(String pwd) {
		// \S excludes spaces, tabs and line breaks anywhere in the password.
		return pwd != null && pwd.matches("\\S{6,16}");
	}

	/**
	 * 2-16 个字符。
	 */
	public static boolean isValidName(String name) {
		return name != null && name.length() >= 2 && name.length() <= 16;
	}
}
