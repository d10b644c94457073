/*
 * Orders channels by descending newsNum, then by descending dynamicNum, by subtracting the counts.
 */
package selnotia.pindao;

import java.util.Comparator;

/**
 * 新帖多的频道在前，其次动态多的；一样多的保持原来的次序。
 */
class PindaoItemComparator implements Comparator<PindaoInfo2> {
	final PindaoDGCActivity activity;

	PindaoItemComparator(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(PindaoInfo2 a, PindaoInfo2 b) {
		// Example: newsNum 3 against 5 gives 5 - 3 = 2, which is greater than 0, so the channel
		// with 5 comes first. Equal newsNum falls through to dynamicNum.
		if (a.newsNum != b.newsNum)
			return b.newsNum - a.newsNum;
		return b.dynamicNum - a.dynamicNum;
	}
}
