/*
 * Rebuilds user info from the JSON string stored under user_home_user_info_json and hands it to
 * parseUserInfo.
 */
package selnotia.koudaits;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.log.Logger;

import org.json.JSONObject;

class UserHomeJsonRunnable implements Runnable {
	final DGCUserHomeActivity activity;

	UserHomeJsonRunnable(final DGCUserHomeActivity o) {
		activity = o;
	}

	@Override
	public void run() {
		String uinfo = activity.db.getValue("user_home_user_info_json");
		if (uinfo != null) {
			// Malformed JSON or a failure inside parseUserInfo is printed and otherwise ignored.
			try {
				JSONObject obj = new JSONObject(uinfo);
				activity.parseUserInfo(obj);
				Logger.log(SelnotiaBaseActivity.TAG, "json:" + obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
