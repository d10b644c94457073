/*
 * Each check returns true for valid input. Except for the QQ number, every argument must be
 * non-null, and lengths count UTF-16 chars.
 */
package selnotia.log;

/**
 * 名片各项输入的检查。
 */
public class Validator2 {

	/** 名字不超过 32 个字符 */
	public static boolean checkNameLength(String name) {
		return name.length() <= 32;
	}

	/** 短号 3-12 位数字 */
	public static boolean isValidShortNum(String num) {
		return num.matches("\\d{3,12}");
	}

	/** QQ 可不填，填了须为 5 位以上的整数 */
	public static boolean isValidQq(String qq) {
		// The first digit must be 1–9 and there must be at least 5 digits in all: "10000" passes,
		// while "01234" and "1234" fail.
		return qq == null || qq.length() == 0 || qq.matches("[1-9]\\d{4,}");
	}

	/** 格式为 XX@YY.ZZ */
	public static boolean isValidEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 地址不超过 128 个字符 */
	public static boolean checkAddressLength(String addr) {
		return addr.length() <= 128;
	}
}
