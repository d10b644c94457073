/*
 * Records the feeds page as a portal history entry, keyed by CsKeyUtil from the activity's portal
 * info.
 */
package selnotia.sns;

import selnotia.imgtext.CsEntry;
import selnotia.imgtext.CsKeyUtil;
import selnotia.imgtext.CsSaver;

/**
 * 把话说动态页记进传送门浏览历史（时间以秒计）。
 */
class FeedsHistoryRunnable implements Runnable {
	final UserFeedsActivity activity;

	FeedsHistoryRunnable(UserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Dividing currentTimeMillis by 1000 gives whole seconds; for example, 1700000000123 ms
		// becomes 1700000000.
		CsEntry entry = new CsEntry(CsKeyUtil.keyOf(activity.getPortalInfo()), System.currentTimeMillis() / 1000);
		new CsSaver(activity.getApplicationContext()).save(entry);
		// The saved entry is also kept on the activity in cachedResult.
		activity.cachedResult = entry;
	}
}
