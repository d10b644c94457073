package selnotia.koudaits;

import android.content.Intent;

import selnotia.global.MsgCenterService;
import selnotia.pindao.PindaoNewsService;

/**
 * Starts the first screen's background services, as the other main screens do: the channel news
 * service, and for a signed-in user the shop message and order poll.
 */
class ServicesStartRunnable implements Runnable {
	final DGCViewActivity activity;

	ServicesStartRunnable(DGCViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent news = new Intent(Intent.ACTION_RUN);
		news.setClass(activity, PindaoNewsService.class);
		activity.startService(news);
		if (activity.isLoggedIn()) {
			Intent poll = new Intent(activity, MsgCenterService.class);
			poll.putExtra("phone_uid", activity.prefs.getValue("ibg_udid"));
			poll.putExtra("session_id", activity.prefs.getValue("session_id"));
			activity.startService(poll);
		}
	}
}
