/*
 * Length checks on UTF-16 char counts, where null fails every check. Only kind rejects an empty
 * string; name and desc accept "".
 */
package selnotia.log;

/**
 * 通讯录（圈子）名称、类型、简介的检查；太短、为空由调用者先判断。
 */
public class InputValidator {

	/** 名称 128 个字符以内 */
	public static boolean isValidName(String name) {
		return name != null && name.length() <= 128;
	}

	/** 类型不为空，32 个字符以内 */
	public static boolean isValidKind(String kind) {
		return kind != null && kind.length() > 0 && kind.length() <= 32;
	}

	/** 简介 512 个字符以内 */
	public static boolean isValidDesc(String desc) {
		return desc != null && desc.length() <= 512;
	}
}
