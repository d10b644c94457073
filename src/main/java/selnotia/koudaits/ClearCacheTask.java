package selnotia.koudaits;

import selnotia.log.FileHelper;

class ClearCacheTask implements Runnable {
	final ClearCacheClickListener owner;

	ClearCacheTask(ClearCacheClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// UI steps go through handler24: the dialog before clearing, the result after both
		// directories are cleared.
		owner.activity.handler.postDelayed(new ClearCacheDismissRunnable(this), 10);
		boolean cleared = FileHelper.getInstance(owner.activity)
				.clearImgDirs();
		boolean cleared2 = FileHelper.getInstance(owner.activity)
				.clearImageDir();
		owner.activity.handler.postDelayed(new ClearCacheResultRunnable(this,cleared,cleared2), 10);
	}
}
