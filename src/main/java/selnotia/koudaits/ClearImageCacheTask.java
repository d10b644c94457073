package selnotia.koudaits;

import selnotia.log.FileHelper;

class ClearImageCacheTask implements Runnable {
	final ClearImageCacheClickListener owner;

	ClearImageCacheTask(ClearImageCacheClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// UI steps go through the activity's handler: the dialog before clearing, the result after both
		// directories are cleared.
		owner.activity.handler.postDelayed(new ClearImageCacheProgressRunnable(this), 10);
		boolean cleared = FileHelper.getInstance(owner.activity)
				.clearImgDirs();
		boolean cleared2 = FileHelper.getInstance(owner.activity)
				.clearImageDir();
		owner.activity.handler.postDelayed(new ClearImageCacheResultRunnable(this,cleared,cleared2), 10);
	}
}
