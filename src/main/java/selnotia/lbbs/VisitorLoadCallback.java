/*
 * Runs parseVisitors on the card list's stored bbsInfo, reading the visitors out of channel data
 * that is already loaded.
 */
package selnotia.lbbs;

/**
 * 后台从已有的频道资料里读出访客列表。
 */
class VisitorLoadCallback implements Runnable {
	final LbbsMainCardListActivity activity;

	VisitorLoadCallback(LbbsMainCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.parseVisitors(activity.bbsInfo);
	}
}
