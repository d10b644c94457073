/*
 * Static input checks that return false for null. Subject and content need at least two characters
 * after trimming, and reply text needs at least one.
 */
package selnotia.lbbs;

/**
 * 发帖、回帖时输入文字的检查。
 */
public class TextChecks {

	/** 话题标题：去掉首尾空白后至少两个字。 */
	public static boolean isValidSubject(String subject) {
		// Example: "  a " trims to "a", which has length 1, so it fails here but passes
		// isValidText.
		return subject != null && subject.trim().length() >= 2;
	}

	/** 话题内容：去掉首尾空白后至少两个字。 */
	public static boolean isValidContent(String content) {
		return content != null && content.trim().length() >= 2;
	}

	/** 回复文字：不能为空白。 */
	public static boolean isValidText(String text) {
		return text != null && text.trim().length() > 0;
	}
}
