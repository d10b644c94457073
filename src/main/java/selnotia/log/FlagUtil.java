/*
 * Maps a flag value to the label text or icon shown before a post title, and both methods check
 * the bits in the same order.
 */
package selnotia.log;

import selnotia.koudaits.R;

/**
 * 帖子标记 flag：128 精彩活动，256 团购，其余非 0 为推荐。
 */
public class FlagUtil {

	/**
	 * 放在标题前的 html 文字，没有标记时为 ""。
	 */
	public static String getFlagText(int flag) {
		if (flag == 0) {
			return "";
		}
		// Bit 256 is checked before 128, so a flag of 384 shows 团购, and any other non-zero flag,
		// such as 1, shows 推荐.
		String name = (flag & 256) != 0 ? "团购" : (flag & 128) != 0 ? "活动" : "推荐";
		return "<font color=#FD6C01>[" + name + "]</font>";
	}

	/**
	 * 标记的图标，没有标记时为 0。
	 */
	public static int getFlagIcon(int flag) {
		if (flag == 0) {
			return 0;
		}
		return (flag & 256) != 0 ? R.drawable.flag_tuangou
				: (flag & 128) != 0 ? R.drawable.flag_huodong : R.drawable.flag_tuijian;
	}
}
