package selnotia.koudaits;

import selnotia.log.FileHelper;

class ClearImageCacheTask implements Runnable {
	final ClearImageCacheClickListener owner;

	ClearImageCacheTask(ClearImageCacheClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Shows the dialog, clears audio directories, then posts the result, each UI step via
		// handler24.
		owner.activity.handler.postDelayed(new ClearImageCacheDismissRunnable(this), 10);
		boolean cleared = FileHelper.getInstance(owner.activity)
				.clearAudioDirs();
		owner.activity.handler.postDelayed(new ClearImageCacheResultRunnable(this,cleared), 10);
	}
}
