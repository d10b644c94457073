package selnotia.koudaits;

class UserHomeLoadPrefsRunnable implements Runnable {
	final DGCUserHomeActivity activity;

	UserHomeLoadPrefsRunnable(final DGCUserHomeActivity o) {
		activity = o;
	}

	@Override
	public void run() {
		activity.userSession = activity.db.getValue("user-name");
		activity.userToken = activity.db.getValue("user-phone");
		
		activity.imgId = activity.db.getValue("user-img-id");

		// A missing name or phone becomes "" in the display fields; userSession, userToken, imgId
		// and udid may still be null.
		if (activity.userSession == null)
			activity.userName = "";
		else
			activity.userName = activity.userSession;

		if (activity.userToken == null)
			activity.userPhone = "";
		else
			activity.userPhone = activity.userToken;

		activity.udid = activity.db.getValue("ibg_udid");
	}
}
