package selnotia.koudaits;

class UserHomeLoadPrefsRunnable implements Runnable {
	final DGCUserHomeActivity activity;

	UserHomeLoadPrefsRunnable(final DGCUserHomeActivity o) {
		activity = o;
	}

	@Override
	public void run() {
		activity.savedUserName = activity.db.getValue("user-name");
		activity.savedUserPhone = activity.db.getValue("user-phone");
		
		activity.imgId = activity.db.getValue("user-img-id");

		// A missing name or phone becomes "" in the display fields; savedUserName, savedUserPhone, imgId
		// and udid may still be null.
		if (activity.savedUserName == null)
			activity.userName = "";
		else
			activity.userName = activity.savedUserName;

		if (activity.savedUserPhone == null)
			activity.userPhone = "";
		else
			activity.userPhone = activity.savedUserPhone;

		activity.udid = activity.db.getValue("ibg_udid");
	}
}
