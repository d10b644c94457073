package selnotia.koudaits;

/**
 * Arrays of attribute ids. A used array is named for the view that reads it, an unused one for its
 * element count. The ids in each array are ascending consecutive values.
 */
public final class StyleableAttrs {

	public static final class Styleables {
		public static final int[] audioTextRecordAttrs = { 2130771976,
				2130771977, 2130771978 };

		public static final int[] attrsOfTwo = { 2130771968, 2130771969 };

		public static final int[] commTextViewAttrs = { 2130771970, 2130771971 };

		public static final int[] attrsOfTwelve = { 2130771979, 2130771980,
				2130771981, 2130771982, 2130771983, 2130771984,
				2130771985, 2130771986, 2130771987, 2130771988,
				2130771989, 2130771990 };

		public static final int[] attrsOfFourteen = { 2130771991,
				2130771992, 2130771993, 2130771994, 2130771995,
				2130771996, 2130771997, 2130771998, 2130771999,
				2130772000, 2130772001, 2130772002, 2130772003,
				2130772004 };

		public static final int[] titleLayoutAttrs = { 2130771972,
				2130771973, 2130771974, 2130771975 };
	}
}
